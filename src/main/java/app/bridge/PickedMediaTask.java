package app.bridge;

import app.bridge2.DataUriFileUtils;
import app.bridge2.NativeBridgeHolder;

import android.net.Uri;
import android.support.v4.media.NestedRegionHelper;
import android.support.v4.media.session.SessionScriptCaller;
import android.util.Base64;

import com.duitalk.android.MainActivity;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.Ref;
import kotlin.text.Charsets;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

import picker.PickOptions;
import picker.PickSettings;
import app.push.ZipExtractor;
import app.video.MediaCompressScope;
import app.video.PickedVideoHandler;

public final class PickedMediaTask implements Runnable {

    public final boolean isVideo;
    public final JSONObject json;
    public final File file;
    public final int width;
    public final int height;
    public final ActivityHelper host;
    public final Uri uri;

    public PickedMediaTask(ActivityHelper host, boolean isVideo, File file, JSONObject json, Uri uri, int width, int height) {
        this.host = host;
        this.isVideo = isVideo;
        this.file = file;
        this.json = json;
        this.uri = uri;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void run() {
        try {
            if (isVideo) {
                String base64Data = DataUriFileUtils.readBase64(this.file);
                SessionScriptCaller.callScript(host.activity.webView, "receivePickedVideo", NestedRegionHelper.escapeJsString(json.toString()), base64Data);
            } else {
                MainActivity mainActivity = host.activity;
                String jsonString = NestedRegionHelper.escapeJsString(json.toString());
                ArrayList<Uri> uris = new ArrayList<>();
                uris.add(uri);
                MessageDigest.getInstance("");
                PickSettings settings = new PickSettings();
                List<String> pathSegments = uri.getPathSegments();
                if (pathSegments.isEmpty()) {
                    throw new NoSuchElementException("List is empty.");
                }
                String lastSegment = pathSegments.get(pathSegments.size() - 1);
                byte[] bytes = lastSegment.getBytes(Charsets.UTF_8);
                List<String> fileNames = ZipExtractor.decodeSegments(Base64.encodeToString(bytes, Base64.NO_WRAP));
                PickOptions options = new PickOptions();
                options.quality = 3;
                options.height = (double) height;
                options.width = (double) width;
                options.fileNames = fileNames;
                NativeBridgeHolder nativeBridgeHolder = new NativeBridgeHolder(mainActivity, jsonString);
                MediaCompressScope scope = MediaCompressScope.INSTANCE;
                Ref.ObjectRef<File> fileRef = new Ref.ObjectRef<>();
                for (int i = 0; i < uris.size(); i++) {
                    PickedVideoHandler pickedVideoHandler = new PickedVideoHandler(mainActivity, settings, options, i, fileRef, uris, nativeBridgeHolder);
                    BuildersKt.launch(scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, pickedVideoHandler::run);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without wrapping them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
