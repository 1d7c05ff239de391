/*
 * Robolectric tests of the in-app browser's host check against a local HTTP server. Each test
 * opens a start page, then follows a link. An allowed host keeps the panel open, while a refused
 * host, an unreadable answer or a failed request closes it with a toast.
 */
package app.bootstrap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import app.bridge.WebBridge;
import com.duitalk.android.MainActivity;
import com.duitalk.android.R;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** The in-app browser's check of links to other hosts (domain_view). */
@RunWith(RobolectricTestRunner.class)
public class MenuCallbackHandlerTest {
    StandInServer server;
    MainActivity a;
    WebBridge b;
    View panel;

    @Before
    public void setUp() throws Exception {
        // Resets the static AppSetupManager instance so each test builds its activity from
        // scratch.
        AppSetupManager.instance = null;
        server = new StandInServer("ok.example");
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Points the API base at the test server; commit stores it before any check runs.
        a.prefs.edit().putString("api_base", server.apiBase()).commit();
        b = a.browserBridge;
        panel = a.findViewById(R.id.webview_layout);
        // The start URL, opened with true, returns true and shows the browser panel.
        assertTrue(b.openUrl("https://start.example/", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    void assertClosedWithToast(String url) throws Exception {
        assertFalse(b.openUrl(url, false));
        // The answer arrives asynchronously, so this polls every 20 ms, idling the main looper
        // each time, for up to five seconds until a toast appears.
        for (long end = System.currentTimeMillis() + 5000; ShadowToast.shownToastCount() == 0; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
        assertEquals("链接被限制访问", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void allowedHostStaysOpenOtherHostClosesWithToast() throws Exception {
        // Even an allowed link returns false, and the request the server receives carries its
        // host.
        assertFalse(b.openUrl("https://ok.example/a", false));
        assertTrue(server.server.takeRequest(5, TimeUnit.SECONDS).getBody().utf8().contains("ok.example"));
        // A short wait and idle let any late refusal appear before asserting that the panel stayed
        // open with no toast.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(0, ShadowToast.shownToastCount());
        assertClosedWithToast("https://other.example/a");
    }

    @Test
    public void unreadableAnswerClosesWithToast() throws Exception {
        // Rewriting the API path from /api/ to /none/ makes the check read an answer the test
        // expects to be unreadable.
        a.prefs.edit().putString("api_base", server.apiBase().replace("/api/", "/none/")).commit();
        assertClosedWithToast("https://ok.example/a");
    }

    @Test
    public void failedRequestClosesWithToast() throws Exception {
        // With the server stopped, the request itself fails.
        server.stop();
        assertClosedWithToast("https://ok.example/a");
    }
}
