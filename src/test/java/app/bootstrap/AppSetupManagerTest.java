/*
 * Robolectric tests of the setup manager. The stored (vc) and pending (pvc) version prefs decide
 * whether the pages are unpacked again and which version's index page loads. showView keeps one
 * previous view, and a saved config record is read back, or gives null when damaged.
 */
package app.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.duitalk.android.MainActivity;
import com.duitalk.android.MainActivityTest;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSetupManagerTest {
    private MainActivity activity;
    private AppSetupManager manager;

    @Before
    public void start() throws Exception {
        activity = MainActivityTest.start();
        manager = activity.loginController;
    }

    /**
     * commit writes both prefs before prepareResources reads them, and idling the main looper lets
     * its posted steps finish before the assertions.
     */
    private void prepare(int stored, int pending) {
        activity.prefs.edit().putInt("vc", stored).putInt("pvc", pending).commit();
        manager.prepareResources();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sameVersionUnpacksNothingAndStillShowsThePage() {
        File page = new File(activity.getFilesDir(), "w/10/w/index.html");
        // The page exists after start, so delete returns true; its absence afterwards shows
        // whether prepare unpacked again.
        assertTrue(page.delete());
        activity.webView.setVisibility(View.GONE);
        prepare(10, 0);
        // Stored 10 with no pending version leaves the page missing, yet its URL is still loaded
        // and the hidden WebView is shown again.
        assertFalse(page.exists());
        assertEquals("file://" + page.getAbsolutePath(), shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
    }

    @Test
    public void upgradeUnpacksAgainAndDropsThePendingVersion() {
        File page = new File(activity.getFilesDir(), "w/10/w/index.html");
        assertTrue(page.delete());
        // Stored 9 is below the unpacked version 10, so the page is written again, vc becomes 10
        // and the pending 11 is discarded rather than applied.
        prepare(9, 11);
        assertTrue(page.exists());
        assertEquals(10, activity.prefs.getInt("vc", 0));
        assertFalse(activity.prefs.contains("pvc"));
    }

    @Test
    public void pendingVersionAboveInstalledWins() {
        // With stored 10 and pending 12, the pending version is taken: vc becomes 12, pvc is
        // removed and version 12's page is loaded.
        prepare(10, 12);
        assertEquals(12, activity.prefs.getInt("vc", 0));
        assertFalse(activity.prefs.contains("pvc"));
        assertTrue(shadowOf(activity.webView).getLastLoadedUrl().endsWith("/w/12/w/index.html"));
    }

    @Test
    public void showViewKeepsThePreviousPanelAndHideCurrentViewHidesIt() {
        View first = new View(activity);
        View second = new View(activity);
        manager.showView(first);
        manager.showView(second);
        // Showing the same view twice does not move it into currentView, so first stays the
        // previous one.
        manager.showView(second);
        assertSame(first, activity.currentView);
        assertSame(second, activity.currentPanel);
        manager.hideCurrentView();
        assertEquals(View.GONE, second.getVisibility());
    }

    @Test
    public void configIsTheSavedUserAndAnUnreadableOrDamagedRecordGivesNull() throws Exception {
        manager.saveConfig("{\"uid\":\"u1\",\"sid\":\"s1\"}");
        String stored = activity.prefs.getString("cu", "");
        // The stored record must be non-empty and made only of printable ASCII, the only
        // characters \p{Print} matches by default.
        assertTrue(stored.matches("\\p{Print}+"));
        JSONObject user = manager.getConfig();
        assertEquals("u1", user.getString("uid"));
        assertEquals("s1", user.getString("sid"));
        // A second read returns the cached object itself.
        assertSame(user, manager.getConfig());

        activity.prefs.edit().putString("cu", "bm90IGpzb24=").commit();
        // Clearing cache forces getConfig to reread the overwritten record, which the test expects
        // to give null and to leave no JSONObject cached.
        manager.cache = null;
        assertNull(manager.getConfig());
        assertFalse(manager.cache instanceof JSONObject);

        activity.prefs.edit().putString("cu", "not Base64!").commit();
        // A fresh activity with a record that is not even Base64 still starts, returns a null
        // config and loads version 10's page.
        MainActivity restarted = MainActivityTest.start();
        assertNull(restarted.loginController.getConfig());
        assertTrue(shadowOf(restarted.webView).getLastLoadedUrl().endsWith("/w/10/w/index.html"));
    }
}
