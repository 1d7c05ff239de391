/*
 * Connects the page's pick requests to the system picker and back. A script call starts the picker
 * on the UI thread with a request code; the activity passes the result to onPickResult; the copied
 * files then reach the page through tasks posted to the UI thread. pendingFlag carries whether the
 * pick is for a sticker from startPicker to the later result, so a second pick started before the
 * first returns overwrites it.
 */
package app.bridge;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import app.bridge2.DataUriFileUtils;

import com.duitalk.android.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity's helper for pickers and push registration: holds the page's pending file
 * chooser callback and whether the current pick is for stickers.
 */
public final class ActivityHelper {
    /**
     * The request code tells onPickResult how to treat the files. Stickers share PICK_IMAGE and
     * differ only by pendingFlag.
     */
    public static final int PICK_IMAGE = 10001;
    public static final int PICK_DOC = 10002;
    public static final int PICK_VIDEO = 10003;

    public final MainActivity activity;
    public Boolean pendingFlag = Boolean.FALSE;
    public ValueCallback<Uri[]> fileCallback;

    public ActivityHelper(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void pickImage() {
        startPicker(false, "image/*", PICK_IMAGE);
    }

    @JavascriptInterface
    public void pickSticker() {
        startPicker(true, "image/*", PICK_IMAGE);
    }

    @JavascriptInterface
    public void pickDoc() {
        startPicker(false, "*/*", PICK_DOC);
    }

    @JavascriptInterface
    public void pickVideo() {
        startPicker(false, "video/*", PICK_VIDEO);
    }

    /** Opens the system picker for one or more files of the type, from the UI thread. */
    private void startPicker(boolean sticker, String type, final int requestCode) {
        // Stored now and read only when the result arrives; the boolean is autoboxed to
        // Boolean.TRUE or Boolean.FALSE.
        pendingFlag = sticker;
        // CATEGORY_OPENABLE limits the picker to items that openInputStream can read.
        // EXTRA_ALLOW_MULTIPLE lets the user choose several items, which then arrive as ClipData.
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(type)
                .addCategory(Intent.CATEGORY_OPENABLE).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startActivityForResult(intent, requestCode);
            }
        });
    }

    /**
     * Hands a picker's result to the page. Each picked file is copied to a new cache file and described
     * (name, size, type); images and stickers go on as bytes (PickedItemsTask kind 0), documents
     * as the copies (kind 1), each video on its own (PickedMediaTask). A pick that cannot be read
     * is left out.
     */
    public void onPickResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick returns here without posting any task, so the page gets no reply.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        ArrayList<Uri> uris = pickedUris(data);
        ContentResolver resolver = activity.getContentResolver();
        ArrayList<Object> items = new ArrayList<>();
        JSONArray array = new JSONArray();
        for (Uri uri : uris) {
            try {
                // The last path segment is the fallback name when the provider gives no display
                // name.
                String name = uri.getLastPathSegment();
                try (Cursor cursor = resolver.query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                    // try-with-resources closes the cursor and also accepts a null cursor.
                    if (cursor != null && cursor.moveToFirst()) {
                        name = cursor.getString(0);
                    }
                }
                // The copy's file is made only once the pick opens, so an unreadable pick leaves none.
                File file;
                try (InputStream in = resolver.openInputStream(uri);
                     OutputStream out = new FileOutputStream(file = File.createTempFile("pick", null, activity.getCacheDir()))) {
                    DataUriFileUtils.copyStream(in, out);
                }
                // The size is taken from the copy, so it counts the bytes actually read; the type
                // is whatever the resolver reports for the Uri, and may be null.
                JSONObject json = new JSONObject().put("name", name).put("size", file.length()).put("type", resolver.getType(uri));
                if (requestCode == PICK_VIDEO) {
                    // Each video is handed over immediately, one task per file, rather than being
                    // gathered into a list.
                    activity.runOnUiThread(new PickedMediaTask(this, true, file, json, uri, 0, 0));
                } else {
                    // Images are read whole into memory as a byte array; documents pass the File
                    // itself.
                    items.add(requestCode == PICK_IMAGE ? DataUriFileUtils.readBytes(file) : file);
                    array.put(json);
                }
            } catch (Exception e) {
                // A failure skips only this Uri. items and array stay in step because each pair is
                // added only after every step that can throw.
                Logger.logError(e);
            }
        }
        if (requestCode != PICK_VIDEO) {
            // This task is posted even when every pick failed, in which case the page receives
            // empty lists. Kind 0 is used for images and stickers, and kind 1 for documents.
            activity.runOnUiThread(new PickedItemsTask(this, items, array, requestCode == PICK_IMAGE ? 0 : 1));
        }
    }

    /** The Uris that a picker's result holds: its clip's items, else its data, if any. */
    public static ArrayList<Uri> pickedUris(Intent data) {
        ArrayList<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        // A multiple selection arrives as ClipData. getData is used only when there is no clip, so
        // a single Uri is never added twice.
        for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
            uris.add(clip.getItemAt(i).getUri());
        }
        if (clip == null && data.getData() != null) {
            uris.add(data.getData());
        }
        // The list is empty when the intent holds neither.
        return uris;
    }

    /** Registers with the Oppo push service; its token reaches PushCallbackHandler.onRegister. */
    public void registerPush() {
        // The app's Oppo key and secret are not part of this program.
        com.heytap.msp.push.HeytapPushManager.register(activity, null, null, new app.bootstrap.PushCallbackHandler(this));
    }
}
