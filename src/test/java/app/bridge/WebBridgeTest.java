/*
 * Exercises WebBridge as the page reaches it through the "store" and "browser" JavaScript
 * interfaces, and the WebChromeClient the activity installs. Store payloads name a database, a
 * collection and an entry key, and entries live under files/db/<db>/<col>/<key>. The store tests
 * cover saving, reading and deleting entries, refusing keys that leave the collection, stale-cache
 * cleanup, fonts, MediaStore export and the open-with chooser. The browser tests cover link
 * routing into the in-app browser panel, back handling and other schemes. The chrome tests cover
 * console logging, permission prompts and the page file chooser.
 */
package app.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;


import com.duitalk.android.MainActivity;
import com.duitalk.android.MainActivityTest;
import com.duitalk.android.R;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    private MainActivity activity;
    private WebBridge store;
    private WebBridge browser;
    private WebChromeClient chrome;

    @Before
    public void start() throws Exception {
        // MainActivityTest.start supplies a running activity. Both interfaces are read back from
        // the WebView, so the tests use the same objects the page calls.
        activity = MainActivityTest.start();
        store = (WebBridge) shadowOf(activity.webView).getJavascriptInterface("store");
        browser = (WebBridge) shadowOf(activity.webView).getJavascriptInterface("browser");
        chrome = shadowOf(activity.webView).getWebChromeClient();
    }

    /** The page's payload; the entry key goes under the hidden "" name. */
    private static String at(String db, String col, String key) throws Exception {
        return new JSONObject().put("dbName", db).put("colName", col).put("", key).toString();
    }

    private File file(String path) {
        return new File(activity.getFilesDir(), path);
    }

    private String text(String path) throws Exception {
        // ISO-8859-1 maps each byte to one char, so raw bytes such as 0, 1 and 2 compare exactly
        // as a string.
        return new String(Files.readAllBytes(file(path).toPath()), "ISO-8859-1");
    }

    private static <T> T proxy(Class<T> type, Object answer) {
        // Every method of the proxy returns the same answer. For WebResourceRequest that makes
        // getUrl return the given Uri.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> answer));
    }

    @Test
    public void saveReadDeleteAndRefusals() throws Exception {
        String json = "{\"t\":\"a\"}";
        // An empty string means success. Both JSON text and a data URL are read back exactly as
        // saved.
        assertEquals("", store.saveContent(at("d", "c", "j"), json));
        assertEquals(json, store.readContent(at("d", "c", "j")));
        String data = "data:text/plain;base64,aGk=";
        assertEquals("", store.saveContent(at("d", "c", "p"), data));
        assertEquals(data, store.readContent(at("d", "c", "p")));
        // Deleting removes the file itself, and a later read of the missing entry gives an empty
        // string rather than null.
        assertEquals("", store.deleteCacheFile(at("d", "c", "p")));
        assertFalse(file("db/d/c/p").exists());
        assertEquals("", store.readContent(at("d", "c", "p")));

        // A key that climbs out of the collection directory is refused with null on save and
        // delete. Read gives "" even though a file exists at that spot, and nothing outside is
        // touched.
        assertNull(store.saveContent(at("d", "c", "../../../x"), data));
        assertFalse(file("x").exists());
        Files.write(file("x").toPath(), new byte[] {100});
        assertEquals("", store.readContent(at("d", "c", "../../../x")));
        assertNull(store.deleteCacheFile(at("d", "c", "../../../x")));
        assertTrue(file("x").exists());
        // Text that is neither JSON nor a data URL is refused with null, and no file is written.
        assertNull(store.saveContent(at("d", "c", "k"), "plain"));
        assertFalse(file("db/d/c/k").exists());
    }

    @Test
    public void clearStaleCacheDeletesCollectionsOffTheirRuleVersion() throws Exception {
        activity.loginController.saveConfig("{\"uid\":\"u1\",\"sid\":\"s1\"}");
        // Under the "" preference key sit rule versions per collection for the logged-in user and
        // for guests; "user" is mapped to uid u1 from the saved config.
        activity.prefs.edit().putString("", "{\"user\":{\"m_1\":\"2\",\"m_2\":\"2\"},\"guest\":{\"g\":\"1\"}}").commit();
        // Running cleanup before any collection exists must not fail.
        store.clearStaleCache();
        for (String col : new String[] {"u1/m_1", "u1/m_2", "u1/n_1", "guest/g", "guest/h"}) {
            store.saveContent(at(col.split("/")[0], col.split("/")[1], "k"), "[1]");
        }
        // m_1 carries version 1 where its rule asks for 2, and g has no version where its rule
        // asks for 1, so both are deleted. m_2 matches its rule, and n_1 and h have no rule, so
        // they stay.
        store.clearStaleCache();
        assertFalse(file("db/u1/m_1").exists());
        assertFalse(file("db/guest/g").exists());
        assertTrue(file("db/u1/m_2/k").exists());
        assertTrue(file("db/u1/n_1/k").exists());
        assertTrue(file("db/guest/h/k").exists());
    }

    @Test
    public void cacheFontWritesTheFontOnce() throws Exception {
        // The font request is the entry payload plus toType "font".
        String request = new JSONObject(at("d", "f", "font1")).put("toType", "font").toString();
        store.saveContent(at("d", "f", "font1"), "data:font/woff;base64,AAEC");
        assertEquals("", store.cacheFont(request));
        store.saveContent(at("d", "f", "font1"), "data:font/woff;base64,AwQF");
        assertEquals("", store.cacheFont(request));
        // The second cacheFont, made after the entry changed, does not rewrite the file; it still
        // holds the first font's bytes 0, 1, 2.
        assertEquals("\0\1\2", text("w/font/font1."));
    }

    /** The hidden "" volume name gives a MediaStore Uri the provider refuses, so no bytes follow. */
    @Test
    public void saveMediaInsertsTheImageAndAnEmptyEntryAnswersTheError() throws Exception {
        store.saveContent(at("d", "", "img"), "data:image/png;base64,AAEC");
        assertEquals("", store.saveMedia(at("d", "", "img")));
        ShadowContentResolver.InsertStatement insert = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.getContentUri(""), insert.getUri());
        // The MIME type of the insert is taken from the data URL's header.
        assertEquals("image/png", insert.getContentValues().getAsString("mime_type"));
        // A missing entry answers with a JSON object under key "e" instead of an empty string.
        assertTrue(store.saveMedia(at("d", "", "none")).startsWith("{\"e\":"));
    }

    @Test
    public void openWithChooserWritesTheFileAndStartsAViewChooser() throws Exception {
        store.saveContent(at("d", "c", "a.txt"), "data:text/plain;base64,aGk=");
        assertEquals("", store.openWithChooser(at("d", "c", "a.txt")));
        // The entry is decoded into open/<key>, and the chooser wraps a view intent for it.
        assertEquals("hi", text("open/a.txt"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent points at a content uri with the data URL's MIME type, and reading that
        // uri through the resolver returns the written bytes.
        assertEquals("content", view.getData().getScheme());
        assertEquals("text/plain", view.getType());
        try (java.io.InputStream in = activity.getContentResolver().openInputStream(view.getData())) {
            assertEquals("hi", new String(in.readAllBytes()));
        }

        store.saveContent(at("d", "c", "b"), "[1]");
        // An entry that is not a data URL cannot be opened, so null is returned and no activity
        // starts.
        assertNull(store.openWithChooser(at("d", "c", "b")));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void mainViewLinkOpensTheBrowserOnceAndBackClosesIt() {
        WebResourceRequest link = proxy(WebResourceRequest.class, Uri.parse("https://a.example/p"));
        // The main WebView's client claims the link, and the browser panel opens on the main
        // looper.
        assertTrue(shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, link));
        shadowOf(Looper.getMainLooper()).idle();
        View panel = activity.findViewById(R.id.webview_layout);
        WebView web = (WebView) browser.webView;
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertSame(panel, web.getParent());
        // The browser WebView sits inside webview_layout, with a UrlInterceptClient in mode 1 and
        // a WebChromeHandler.
        assertEquals(1, ((UrlInterceptClient) shadowOf(web).getWebViewClient()).mode);
        assertTrue(shadowOf(web).getWebChromeClient() instanceof WebChromeHandler);
        assertEquals("https://a.example/p", shadowOf(web).getLastLoadedUrl());
        // The first back press blanks and hides the browser but keeps the activity open. Only a
        // second press, with the panel already gone, finishes it.
        activity.onBackPressed();
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Opening again reuses the same WebView instead of creating one.
        assertTrue(browser.openUrl("https://b.example/", true));
        assertSame(web, browser.webView);
        assertEquals("https://b.example/", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void fileSchemeAndOtherLinks() {
        // A file: URL is refused when the second argument is true and accepted when it is false.
        assertFalse(browser.openUrl("file:///x", true));
        assertTrue(browser.openUrl("file:///x", false));
        assertTrue(browser.openUrl("scheme://open?uri=" + Uri.encode("12345678https://c.example/") + "&appName=A&packageName=p", false));
        assertEquals("https://c.example/", shadowOf((WebView) browser.webView).getLastLoadedUrl());

        assertTrue(browser.openUrl("tel:123", false));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("tel:123", view.getDataString());
        // From here an intent with no handling activity fails to start; openUrl still returns true
        // and shows a toast instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(browser.openUrl("tel:123", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("\u76f8\u5173\u5e94\u7528"));
    }

    @Test
    public void chromeLogsAndAsksBeforeGranting() {
        chrome.onConsoleMessage(new ConsoleMessage("hi", "p.js", 3, ConsoleMessage.MessageLevel.LOG));
        // Console messages are logged under the tag MyApplication as "<message> -- From line <n>
        // of <source>".
        assertEquals("hi -- From line 3 of p.js", ShadowLog.getLogsForTag("MyApplication").get(0).msg);
        List<String> answers = new ArrayList<>();
        PermissionRequest request = new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("https://a.example"); }
            public String[] getResources() { return new String[] {RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] resources) { answers.add("grant " + resources[0]); }
            public void deny() { answers.add("deny"); }
        };
        // One request per dialog outcome: the positive button grants the requested resources,
        // while the negative button and cancelling both deny.
        for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, 0}) {
            chrome.onPermissionRequest(request);
            android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (button == 0) dialog.cancel(); else dialog.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[grant " + PermissionRequest.RESOURCE_VIDEO_CAPTURE + ", deny, deny]", answers.toString());
    }

    @Test
    public void fileChooserResultReachesTheCallbackOnce() {
        List<Uri[]> picked = new ArrayList<>();
        String[] accept = {"image/png"};
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return accept; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
        };
        Uri uri = Uri.parse("content://x/1");
        // Three rounds: OK with data, cancel, then OK with null data, since picked is no longer
        // empty. Only the first delivers an array; the others deliver null.
        for (int code : new int[] {Activity.RESULT_OK, Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            assertTrue(chrome.onShowFileChooser(activity.webView, picked::add, params));
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(10000, started.requestCode);
            Intent pick = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("image/*", pick.getType());
            assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
            shadowOf(activity).receiveResult(started.intent, code, new Intent().setData(picked.isEmpty() ? uri : null));
            // The stored callback is cleared after every result, so one result reaches the page
            // callback only once.
            assertNull(activity.fileChooserHandler.fileCallback);
        }
        assertArrayEquals(new Uri[] {uri}, picked.get(0));
        assertNull(picked.get(1));
        assertNull(picked.get(2));
        accept[0] = "";
        chrome.onShowFileChooser(activity.webView, picked::add, params);
        assertEquals("*/*", ((Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }
}
