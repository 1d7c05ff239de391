/*
 * Checks how PushConnection opens its socket to a local test server and what it exchanges once
 * connected. Each test builds a fresh activity whose ws_base preference points at that server, and
 * works on the activity's pushTokenStore. Login state comes from loginController.saveConfig, and
 * the push token from the activity's extraText. The tests cover the query string of the opening
 * request, message queueing before and after open, reconnects after the server drops the socket,
 * and token updates.
 */
package app.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;

import app.bootstrap.AppSetupManager;
import app.bootstrap.PushCallbackHandler;
import com.duitalk.android.MainActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PushConnectionTest {
    /**
     * A config with both uid and sid; tests that need a real connection save this.
     */
    static final String USER = "{\"uid\":\"u1\",\"sid\":\"s1\"}";
    StandInServer server;
    MainActivity a;
    PushConnection p;

    @Before
    public void setUp() throws Exception {
        // Clearing the shared setup instance makes each activity run its setup again instead of
        // reusing state from an earlier test.
        AppSetupManager.instance = null;
        server = new StandInServer();
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // commit rather than apply, so the socket base is stored before any connect reads it.
        a.prefs.edit().putString("ws_base", server.wsBase()).commit();
        p = a.pushTokenStore;
    }

    @After
    public void tearDown() throws Exception {
        // Resetting the config to an empty object leaves no logged-in user for the next test.
        a.loginController.saveConfig("{}");
        server.stop();
    }

    /**
     * Polls the condition every 20 ms for up to 5 seconds, idling the main looper between polls so
     * posted callbacks can run; fails with "timed out" past the deadline.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; !done.call(); Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    @Test
    public void connectNeedsUidOpensWithSidAndQueryOnce() throws Exception {
        // With no config at all, connect does nothing. With a uid but no sid, the page gets
        // kickoff with two empty arguments and no connection stays pending.
        p.connect(null);
        a.loginController.saveConfig("{\"uid\":\"u1\"}");
        p.connect(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("kickoff(\"\",\"\")", shadowOf(a.webView).getLastEvaluatedJavascript());
        assertFalse(p.connecting);
        // The stored version code must be non-zero before it is compared against the query's
        // versionCode.
        await(() -> a.prefs.getInt("vc", 0) != 0);
        a.extraText = "tok";
        a.loginController.saveConfig(USER);
        // Two connects in a row open only one request, since the second sees a connection already
        // under way.
        p.connect(null);
        p.connect(null);
        HttpUrl u = server.server.takeRequest(5, TimeUnit.SECONDS).getUrl();
        assertEquals("s1", u.queryParameter("_sid"));
        assertEquals("android", u.queryParameter("os"));
        assertEquals("" + a.prefs.getInt("vc", 0), u.queryParameter("versionCode"));
        assertEquals("" + Build.VERSION.SDK_INT, u.queryParameter("sdk"));
        // Brand and model are sent lowercased, and the token comes from extraText.
        assertEquals(Build.BRAND.toLowerCase(), u.queryParameter("brand"));
        assertEquals(Build.MODEL.toLowerCase(), u.queryParameter("model"));
        assertEquals("tok", u.queryParameter("token"));
        assertEquals(a.romVendor, u.queryParameter("rom"));
        assertEquals(a.romVersion, u.queryParameter("romVer"));
        await(() -> p.socket != null);
        // Once the socket is open, connect makes no new request; the 300 ms wait returning null
        // proves it.
        p.connect(null);
        assertNull(server.server.takeRequest(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void enqueueKeepsNewestOfEachKindAndSendsInitThenOldestFirst() throws Exception {
        a.extraText = "tok";
        // Of the seven queued messages, the older notice_to_sync and device_set_token entries are
        // dropped. Each newest one takes its own place in the queue, while both x entries and the
        // single chat_to_sync stay. That leaves five.
        for (String m : new String[]{"[\"notice_to_sync\",1]", "[\"chat_to_sync\",1]", "[\"x\",1]",
                "[\"notice_to_sync\",2]", "[\"device_set_token\",1]", "[\"x\",2]", "[\"device_set_token\",2]"}) {
            p.enqueue(m);
        }
        a.loginController.saveConfig(USER);
        p.connect("[\"init\"]");
        // The frame passed to connect goes first, then the queue oldest first, so 1 + 5 = 6
        // frames.
        await(() -> server.frames.size() == 6);
        assertEquals(Arrays.asList("[\"init\"]", "[\"chat_to_sync\",1]", "[\"x\",1]", "[\"notice_to_sync\",2]", "[\"x\",2]",
                "[\"device_set_token\",2]"), server.frames);
        // With the socket open, a new message is sent right away as the seventh frame instead of
        // waiting.
        p.enqueue("[\"notice_to_sync\",3]");
        await(() -> server.frames.size() == 7);
    }

    @Test
    public void openResetsMessageReachesPageCloseReconnects() throws Exception {
        a.extraText = "tok";
        a.loginController.saveConfig(USER);
        // A preset retry count checks that a successful open resets it to 0.
        p.retryCount = 3;
        p.connect(null);
        await(() -> p.socket != null);
        assertFalse(p.connecting);
        assertEquals(0, p.retryCount);
        // The frame holds an escaped quote. The page call wraps it as a JSON string, escaping it
        // again, with an empty second argument.
        assertTrue(server.send("[\"m\",\"a\\\"b\"]"));
        await(() -> ("receiveSocketMessage(\"[\\\"m\\\",\\\"a\\\\\\\"b\\\"]\",\"\")")
                .equals(shadowOf(a.webView).getLastEvaluatedJavascript()));
        // When the server closes, the socket is cleared and the retry count rises to 1. A second
        // request to the server shows the reconnect.
        server.closeSocket();
        await(() -> p.socket == null);
        assertEquals(1, p.retryCount);
        await(() -> server.server.getRequestCount() == 2 && p.socket != null);
    }

    @Test
    public void registeredTokenIsStoredAndSentOlderOrFailedIgnored() throws Exception {
        // extraText is never set here, so the token has to come from push registration.
        a.loginController.saveConfig(USER);
        p.enqueue("[\"init\"]");
        await(() -> a.extraText != null);
        String token = a.extraText;
        await(() -> server.frames.contains("[\"device_set_token\",{\"token\":\"" + token + "\"}]"));
        // Sending init before the connection existed still yields exactly one init frame.
        assertEquals(1, Collections.frequency(server.frames, "[\"init\"]"));
        // A token older than the last one stored is ignored.
        p.updateToken("older", p.lastTokenTime - 1);
        // Timer threads are counted before and after repeating the same token at the same time, to
        // show the repeat schedules nothing new.
        long timers = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer")).count();
        p.updateToken(token, p.lastTokenTime);
        assertTrue(Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer")).count() <= timers);
        // A registration callback with code 1 and the text "failed" leaves the stored token as it
        // was.
        new PushCallbackHandler(a.fileChooserHandler).onRegister(1, "failed", null, null);
        assertEquals(token, a.extraText);
    }
}
