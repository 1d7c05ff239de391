package app.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import app.bootstrap.AppSetupManager;

import com.duitalk.android.MainActivity;
import com.duitalk.android.MainActivityTest;
import com.duitalk.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebBrowserTest {
    private MainActivity activity;
    private WebBridge browser;
    private WebChromeClient chrome;

    @Before
    public void start() throws Exception {
        AppSetupManager.instance = null;
        activity = MainActivityTest.start();
        browser = (WebBridge) shadowOf(activity.webView).getJavascriptInterface("browser");
        chrome = shadowOf(activity.webView).getWebChromeClient();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainViewLinkOpensTheBrowserOnceAndCloseHidesIt() {
        WebResourceRequest link = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://a.example/p"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
        assertTrue(shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, link));
        idle();
        View panel = activity.findViewById(R.id.webview_layout);
        WebView web = (WebView) browser.webView;
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertSame(panel, web.getParent());
        assertEquals(1, ((UrlInterceptClient) shadowOf(web).getWebViewClient()).mode);
        assertTrue(shadowOf(web).getWebChromeClient() instanceof WebChromeHandler);
        assertEquals("https://a.example/p", shadowOf(web).getLastLoadedUrl());

        browser.closeWebView();
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(browser.openUrl("https://b.example/", true));
        assertSame(web, browser.webView);
        assertEquals("https://b.example/", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void fileSchemeAndOtherLinks() {
        assertFalse(browser.openUrl("file:///x", true));
        assertTrue(browser.openUrl("file:///x", false));
        assertTrue(browser.openUrl("scheme://open?uri=" + Uri.encode("12345678https://c.example/") + "&appName=A&packageName=p", false));
        idle();
        assertEquals("https://c.example/", shadowOf((WebView) browser.webView).getLastLoadedUrl());

        assertTrue(browser.openUrl("tel:123", false));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("tel:123", view.getDataString());
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(browser.openUrl("tel:123", false));
        idle();
        assertEquals("\u76f8\u5173\u5e94\u7528\u8fd8\u6ca1\u6709\u5b89\u88c5\uff0c\u8bf7\u81ea\u884c\u5b89\u88c5\u540e\u518d\u8bd5", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chromeLogsAndAsksBeforeGranting() {
        chrome.onConsoleMessage(new ConsoleMessage("hi", "p.js", 3, ConsoleMessage.MessageLevel.LOG));
        assertEquals("hi -- From line 3 of p.js", ShadowLog.getLogsForTag("MyApplication").get(0).msg);
        final List<String> answers = new ArrayList<>();
        PermissionRequest request = new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("https://a.example"); }
            public String[] getResources() { return new String[] {RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] resources) { answers.add("grant " + resources[0]); }
            public void deny() { answers.add("deny"); }
        };
        for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, 0}) {
            chrome.onPermissionRequest(request);
            android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (button == 0) dialog.cancel(); else dialog.getButton(button).performClick();
            idle();
        }
        assertEquals("[grant " + PermissionRequest.RESOURCE_VIDEO_CAPTURE + ", deny, deny]", answers.toString());
    }

    @Test
    public void fileChooserResultReachesTheCallbackOnce() {
        final List<Uri[]> picked = new ArrayList<>();
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return new String[] {"image/png"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
        };
        Uri uri = Uri.parse("content://x/1");
        for (int result : new int[] {Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            assertTrue(chrome.onShowFileChooser(activity.webView, picked::add, params));
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(10000, started.requestCode);
            Intent pick = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("image/*", pick.getType());
            assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
            shadowOf(activity).receiveResult(started.intent, result, new Intent().setData(uri));
            assertNull(activity.fileChooserHandler.fileCallback);
        }
        assertArrayEquals(new Uri[] {uri}, picked.get(0));
        assertNull(picked.get(1));
        assertEquals(2, picked.size());
    }
}
