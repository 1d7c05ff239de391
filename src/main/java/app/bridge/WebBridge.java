package app.bridge;

import app.compat.view.ViewParentCompat;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.media.NestedRegionHelper;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;

import app.bootstrap.MenuCallbackHandler;
import crypto.CryptoUtils;
import app.ui.ToastHelper;

import com.duitalk.android.MainActivity;
import com.duitalk.android.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.bridge2.DataUriFileUtils;
import app.compat.view.NestedScrollCallback;
import app.compat.view.NestedScrollConsumingCallback;

public final class WebBridge {

    public boolean enabled;
    public Object webView;
    public Object activity;
    public Object cacheDir;
    public Object scrollView;

    @JavascriptInterface
    public void clearStaleCache() {
        String cacheRoot = (String) cacheDir;
        MainActivity activityInstance = (MainActivity) activity;
        JSONObject currentUser = activityInstance.loginController.getConfig();
        String userId = null;
        if (currentUser != null) {
            userId = currentUser.optString("uid", null);
        }
        if (userId == null) return;
        try {
            JSONObject versions = new JSONObject(activityInstance.prefs.getString("", "{}"));
            JSONObject userVersions = versions.getJSONObject("user");
            JSONObject guestVersions = versions.getJSONObject("guest");
            String userCacheDir = cacheRoot + "/" + userId;
            String guestCacheDir = cacheRoot + "/guest";
            String[] userDirs = new File(userCacheDir).list();
            for (String dirId : userDirs == null ? new String[0] : userDirs) {
                String version = userVersions.optString(dirId, null);
                String[] parts = dirId.split("_");
                if (version != null && (parts.length == 1 || !parts[1].equals(version))) {
                    File folder = new File(userCacheDir + "/" + dirId);
                    for (String fileName : folder.list()) {
                        if (enabled) return;
                        File fileToDelete = new File(userCacheDir + "/" + dirId + "/" + fileName);
                        fileToDelete.delete();
                    }
                    folder.delete();
                }
            }
            String[] guestDirs = new File(guestCacheDir).list();
            for (String dirId : guestDirs == null ? new String[0] : guestDirs) {
                String version = guestVersions.optString(dirId, null);
                String[] parts = dirId.split("_");
                if (version != null && (parts.length == 1 || !parts[1].equals(version))) {
                    File folder = new File(guestCacheDir + "/" + dirId);
                    for (String fileName : folder.list()) {
                        if (enabled) return;
                        File fileToDelete = new File(guestCacheDir + "/" + dirId + "/" + fileName);
                        fileToDelete.delete();
                    }
                    folder.delete();
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @JavascriptInterface
    public String saveMedia(String content) {
        Context context = (MainActivity) this.activity;
        try {
            JSONObject payload = new JSONObject(content);
            String dbName = payload.getString("dbName");
            String colName = payload.getString("colName");
            String key = payload.getString("");
            String rawData = readDecoded(dbName, colName, key);
            if (rawData.length() == 0) return "{\"e\":\"\u8bf7\u67e5\u770b\u540e\u518d\u5bfc\u51fa\"}";
            char firstChar = rawData.charAt(0);
            String detectedMime = null;
            String base64Data;
            if (firstChar == 'd') {
                base64Data = rawData;
                detectedMime = DataUriFileUtils.getMimeType(base64Data);
            } else if (firstChar == '{') {
                JSONObject jsonObject = new JSONObject(rawData);
                base64Data = jsonObject.getString("url");
                detectedMime = jsonObject.optString("mime", null);
            } else {
                return null;
            }
            String extension = DataUriFileUtils.getExtension(detectedMime);
            ContentResolver resolver = context.getApplicationContext().getContentResolver();

            String volumeName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? "" : "";
            if (colName.equals("")) {
                Uri imageDirectory = MediaStore.Images.Media.getContentUri(volumeName);
                ContentValues contentValue = new ContentValues();
                long uniqueSuffix = System.currentTimeMillis() + 46;
                contentValue.put("_display_name", uniqueSuffix + extension);
                contentValue.put("date_added", uniqueSuffix / 1000);
                contentValue.put("mime_type", detectedMime);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    contentValue.put("relative_path", Environment.DIRECTORY_PICTURES + "/examplechat");
                    contentValue.put("is_pending", 1);
                }
                Uri newImageUri = resolver.insert(imageDirectory, contentValue);
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newImageUri));

                OutputStream outStream = resolver.openOutputStream(newImageUri);
                byte[] binaryData = Base64.decode(base64Data.substring(base64Data.indexOf(",") + 1), Base64.NO_WRAP);

                try {
                    outStream.write(binaryData);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                outStream.close();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    contentValue.clear();
                    contentValue.put("is_pending", 0);
                    resolver.update(newImageUri, contentValue, null, null);
                }

                String filePathColumn = "_data";
                String filePath = null;

                try {
                    String[] columnsToRetrieve = {filePathColumn};
                    Cursor resultCursor = context.getContentResolver().query(newImageUri, columnsToRetrieve, null, null, null);
                    int columnIndex = resultCursor.getColumnIndexOrThrow(filePathColumn);
                    if (resultCursor.moveToFirst()) {
                        filePath = resultCursor.getString(columnIndex);
                    }
                    resultCursor.close();
                } catch (Exception ex) {
                    // Do nothing
                }

                if (filePath != null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath))));
                    }
                }
            } else if (colName.equals("")) {
                Uri videoDirectory = MediaStore.Video.Media.getContentUri(volumeName);
                ContentValues contentValue = new ContentValues();
                long uniqueSuffix = System.currentTimeMillis() + 46;
                contentValue.put("_display_name", uniqueSuffix + extension);
                contentValue.put("date_added", uniqueSuffix / 1000);
                contentValue.put("mime_type", detectedMime);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    contentValue.put("relative_path", Environment.DIRECTORY_MOVIES + "/examplechat");
                    contentValue.put("is_pending", 1);
                    contentValue.put("mime_type", detectedMime);
                }
                Uri newVideoUri = resolver.insert(videoDirectory, contentValue);

                OutputStream outStream = resolver.openOutputStream(newVideoUri);
                byte[] binaryData = Base64.decode(base64Data.substring(base64Data.indexOf(",") + 1), Base64.NO_WRAP);
                try {
                    outStream.write(binaryData);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                outStream.close();
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newVideoUri));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    contentValue.clear();
                    contentValue.put("is_pending", 0);
                    resolver.update(newVideoUri, contentValue, null, null);
                }

                String filePathColumn = "_data";
                String filePath = null;

                try {
                    String[] columnsToRetrieve = {filePathColumn};
                    Cursor resultCursor = context.getContentResolver().query(newVideoUri, columnsToRetrieve, null, null, null);
                    int columnIndex = resultCursor.getColumnIndexOrThrow(filePathColumn);
                    if (resultCursor.moveToFirst()) {
                        filePath = resultCursor.getString(columnIndex);
                    }
                    resultCursor.close();
                } catch (Exception ignored) {
                    // Do nothing
                }

                if (filePath != null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath))));
                    }
                }
            }

            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @JavascriptInterface
    public String cacheFont(String content) {
        try {
            JSONObject payload = new JSONObject(content);
            String dbName = payload.getString("dbName");
            String colName = payload.getString("colName");
            String cacheKey = payload.getString("");
            String targetFormat = payload.getString("toType");

            String outputPrefix = "";
            String rawData = readDecoded(dbName, colName, cacheKey);

            String base64Data;
            String mimeType = null;
            char firstChar = rawData.charAt(0);
            if (firstChar == 'd') {
                base64Data = rawData;
                mimeType = DataUriFileUtils.getMimeType(base64Data);
            } else if (firstChar == '{') {
                JSONObject jsonObject = new JSONObject(rawData);
                base64Data = jsonObject.getString("url");
                mimeType = jsonObject.optString("mime", null);
            } else {
                return null;
            }

            if (!targetFormat.equals("font")) return null;

            String fileExtension = "";
            if (mimeType.equals("")) {
                fileExtension = "";
            } else if (mimeType.equals("font/woff")) {
                fileExtension = "";
            } else if (mimeType.equals("font/woff2")) {
                fileExtension = "";
            }

            File outputFile = new File((String) webView, cacheKey + "." + fileExtension);
            if (!isWithin(webView, outputFile)) return null;
            if (outputFile.exists()) return outputPrefix;
            DataUriFileUtils.writeBase64ToFile(outputFile, base64Data);

            return outputPrefix;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @JavascriptInterface
    public String deleteCacheFile(String content) {
        try {
            JSONObject payload = new JSONObject(content);
            String dbName = payload.getString("dbName");
            String colName = payload.getString("colName");
            String key = payload.getString("");

            String storagePath = cacheDir + "/" + dbName + "/" + colName;
            File fileToDelete = new File(storagePath + "/" + key);
            if (!isWithin(cacheDir, fileToDelete)) return null;
            fileToDelete.delete();
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @JavascriptInterface
    public String readContent(String content) {
        try {
            JSONObject payload = new JSONObject(content);
            String dbName = payload.getString("dbName");
            String colName = payload.getString("colName");
            String key = payload.getString("");

            return readDecoded(dbName, colName, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @JavascriptInterface
    public String openWithChooser(String content) {
        MainActivity context = (MainActivity) activity;
        try {
            JSONObject payload = new JSONObject(content);
            String dbName = payload.getString("dbName");
            String colName = payload.getString("colName");
            String key = payload.getString("");

            String base64Data = readDecoded(dbName, colName, key);
            String resolvedMime;
            char firstChar = base64Data.charAt(0);
            if (firstChar == 'd') {
                resolvedMime = DataUriFileUtils.getMimeType(base64Data);
            } else if (firstChar == '{') {
                JSONObject jsonObject = new JSONObject(base64Data);
                base64Data = jsonObject.getString("url");
                resolvedMime = jsonObject.optString("mime", null);
            } else {
                return null;
            }

            File targetFile = new File((String) scrollView, key);
            if (!isWithin(scrollView, targetFile)) return null;
            if (!targetFile.exists()) {
                DataUriFileUtils.writeBase64ToFile(targetFile, base64Data);
            }

            Uri secureUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", targetFile);

            Intent openIntent = new Intent(Intent.ACTION_VIEW);
            openIntent.setDataAndType(secureUri, resolvedMime);
            openIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(openIntent, ""));

            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean openUrl(String url, boolean directOpen) {
        MainActivity context = (MainActivity) activity;
        try {
            if (url.startsWith("file://")) {
                return !directOpen;
            }
            if (url.startsWith("https://") || url.startsWith("http://")) {
                if (directOpen) {
                    cacheDir = Uri.parse(url);
                    loadUrl(url);
                    return true;
                } else {
                    Uri parsedUri = Uri.parse(url);
                    Uri createdUri = (Uri) cacheDir;

                    if (createdUri != null && createdUri.getHost().equals(parsedUri.getHost())) {
                        return false;
                    }

                    JSONObject currentUser = context.loginController.getConfig();
                    String userId = "";
                    if (currentUser != null) {
                        userId = currentUser.optString("", "");
                    }

                    String domainViewUrl = context.prefs.getString("api_base", "https://examplechat.example/api/");
                    domainViewUrl += "domain_view";
                    context.requestManager.post(domainViewUrl, "" + userId + "\",\"url\":" + JSONObject.quote(url) + "}", new MenuCallbackHandler(this));
                    return false;
                }
            } else if (url.startsWith("scheme://")) {
                HashMap<String, String> params = NestedRegionHelper.convertToHashMap(url);
                String targetUri = params.get("uri");
                String appName = params.get("appName");
                String packageName = params.get("packageName");
                if (targetUri.startsWith("")) {
                    loadUrl(targetUri.substring(8));
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUri));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        ToastHelper.showToast(context, appName + "\u8fd8\u6ca1\u6709\u5b89\u88c5\uff0c\u8bf7\u81ea\u884c\u5b89\u88c5\u540e\u518d\u8bd5");
                    }
                }
                return true;
            }
        } catch (Exception e) {
            ToastHelper.showToast(context, "");
            return true;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            try {
                ToastHelper.showToast(context, "\u76f8\u5173\u5e94\u7528\u8fd8\u6ca1\u6709\u5b89\u88c5\uff0c\u8bf7\u81ea\u884c\u5b89\u88c5\u540e\u518d\u8bd5");
                return true;
            } catch (Exception e2) {
                // falls back to the generic toast below
            }
        }
        ToastHelper.showToast(context, "");
        return true;
    }

    public void enable() {
        enabled = true;
    }

    public boolean onNestedPreFling(float velocityX, float velocityY) {
        ViewParent parentViewParent;
        boolean handled = false;
        if (this.enabled && (parentViewParent = getViewParent(0)) != null) {
            NestedScrollView nestedScrollView = (NestedScrollView) this.scrollView;
            try {
                handled = ViewParentCompat.onNestedPreFling(parentViewParent, nestedScrollView, velocityX, velocityY);
            } catch (AbstractMethodError e) {
                Log.e("ViewParentCompat", "ViewParent " + parentViewParent + " does not implement interface method onNestedPreFling", e);
            }
        }
        return handled;
    }

    public void closeWebView() {
        enabled = false;
        ((WebView) webView).loadUrl("about:blank");
        ((ConstraintLayout) ((MainActivity) activity).findViewById(R.id.webview_layout)).setVisibility(View.GONE);
    }

    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow, int type, int[] consumed) {
        ViewParent parentViewParent;
        if (!this.enabled) return false;
        parentViewParent = getViewParent(type);
        if (parentViewParent == null) return false;
        if (dxConsumed == 0 && dyConsumed == 0 && dxUnconsumed == 0 && dyUnconsumed == 0) {
            if (offsetInWindow != null) {
                offsetInWindow[0] = 0;
                offsetInWindow[1] = 0;
            }
            return false;
        }
        int startX = 0;
        int startY = 0;
        NestedScrollView scrollView = (NestedScrollView) this.scrollView;
        if (offsetInWindow != null) {
            scrollView.getLocationInWindow(offsetInWindow);
            startX = offsetInWindow[0];
            startY = offsetInWindow[1];
        }
        if (consumed == null) {
            // reuse a shared scratch array when the caller passes none
            if (webView == null) webView = new int[2];
            consumed = (int[]) webView;
            consumed[0] = 0;
            consumed[1] = 0;
        }
        if (parentViewParent instanceof NestedScrollConsumingCallback)
            ((NestedScrollConsumingCallback) parentViewParent).onNestedScrollConsumed(scrollView, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed);
        else {
            consumed[0] += dxUnconsumed;
            consumed[1] += dyUnconsumed;
            if (parentViewParent instanceof NestedScrollCallback) ((NestedScrollCallback) parentViewParent).onNestedScroll(scrollView, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
            else if (type == 0) try {
                ViewParentCompat.onNestedScroll(parentViewParent, scrollView, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
            } catch (AbstractMethodError e) {
                Log.e("ViewParentCompat", "ViewParent " + parentViewParent + " does not implement interface method onNestedScroll", e);
            }
        }
        if (offsetInWindow != null) {
            scrollView.getLocationInWindow(offsetInWindow);
            offsetInWindow[0] -= startX;
            offsetInWindow[1] -= startY;
        }
        return true;
    }

    public ViewParent getViewParent(int type) {
        return type == 0 ? (ViewParent) this.activity : type == 1 ? (ViewParent) this.cacheDir : null;
    }

    public void loadUrl(String url) {
        MainActivity mainActivity = (MainActivity) activity;
        ((ConstraintLayout) mainActivity.findViewById(R.id.webview_layout)).setVisibility(View.VISIBLE);
        // If view is not yet inited
        WebView webView = (WebView) this.webView;
        if (webView == null) {
            mainActivity.runOnUiThread(new SwitchTask(this, 1, url));
            return;
        }
        enabled = true;
        webView.loadUrl(url);
    }

    public String readDecoded(String bucketName, String collectionName, String objectKey) {
        try {
            String bucketPath = cacheDir + "/" + bucketName + "/" + collectionName;
            File fileRef = new File(bucketPath + "/" + objectKey);
            if (!isWithin(cacheDir, fileRef)) return "";
            if (!fileRef.exists()) return "";
            String decodeKey = CryptoUtils.deriveKey(100, "main_" + objectKey);
            String fileContent = "";
            if (fileRef.exists()) {
                byte[] fileBytes = new byte[(int) fileRef.length()];
                try (FileInputStream fileStream = new FileInputStream(fileRef)) {
                    fileStream.read(fileBytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fileContent = new String(fileBytes);
            }
            char firstChar = fileContent.charAt(0);
            if (firstChar == 'd') {
                // long 'd' payloads only have their first and last 100 chars transformed
                if (fileContent.length() > 201) {
                    StringBuilder dataBuilder = new StringBuilder(fileContent.length());
                    return dataBuilder.append(CryptoUtils.transform(fileContent.substring(1, 101), decodeKey)).append(fileContent.substring(101, fileContent.length() - 100)).append(CryptoUtils.transform(fileContent.substring(fileContent.length() - 100), decodeKey)).toString();
                } else return CryptoUtils.transform(fileContent.substring(1), decodeKey);
            } else if (firstChar == 'q') return CryptoUtils.transform(fileContent.substring(1), decodeKey);
            return CryptoUtils.transform(fileContent, decodeKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String writeCacheFile(String dbName, String colName, String key, String content) {
        try {
            char firstChar = content.charAt(0);
            String storagePath = cacheDir + "/" + dbName + "/" + colName;
            File outputFile = new File(storagePath + "/" + key);
            if (!isWithin(cacheDir, outputFile)) return null;
            new File(storagePath).mkdirs();
            String encodeKey = CryptoUtils.deriveKey(100, "main_" + key);
            if (firstChar == '[' || firstChar == '{')
                DataUriFileUtils.writeString(outputFile, "" + CryptoUtils.transform(content, encodeKey));
            else if (firstChar == 'd') {
                int len = content.length();
                if (len > 200) {
                    StringBuilder payloadDataNew = new StringBuilder(len + 1).append("").append(CryptoUtils.transform(content.substring(0, 100), encodeKey));
                    payloadDataNew.append(content.substring(100, len - 100)).append(CryptoUtils.transform(content.substring(len - 100), encodeKey));
                    DataUriFileUtils.writeString(outputFile, payloadDataNew.toString());
                } else DataUriFileUtils.writeString(outputFile, new StringBuilder(++len).append("").append(CryptoUtils.transform(content, encodeKey)).toString());
            } else return null;
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static boolean isWithin(Object base, File file) throws IOException {
        String basePath = new File(base + File.separator).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }

    @JavascriptInterface
    public String saveContent(String name, String value) {
        try {
            JSONObject payloadObj = new JSONObject(name);
            String dbName = payloadObj.getString("dbName");
            String colName = payloadObj.getString("colName");
            String key = payloadObj.getString("");
            if (value.length() == 0) return writeCacheFile(dbName, colName, key, name);
            else return writeCacheFile(dbName, colName, key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
