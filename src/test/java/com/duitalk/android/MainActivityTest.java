/*
 * Checks that start-up unpacks the page bundle into the files directory and shows it. start()
 * polls up to 500 times, 10 ms apart, idling the main looper each round. A start-up that never
 * loads a page therefore gives up after about five seconds rather than hanging.
 */
package com.duitalk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import app.bootstrap.AppSetupManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Starts a fresh MainActivity (the setup singleton keeps its first context, and Robolectric
     * keeps app statics between tests) and waits until start-up has shown the page.
     */
    public static MainActivity start() throws InterruptedException {
        AppSetupManager.instance = null;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 500 && shadowOf(activity.webView).getLastLoadedUrl() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void startUnpacksTheBundleAndShowsThePage() throws Exception {
        MainActivity activity = start();
        File page = new File(activity.getFilesDir(), "w/10/w/index.html");
        assertTrue(page.exists());
        // The 10 in the unpack path and the stored vc value are expected to agree.
        assertEquals(10, activity.prefs.getInt("vc", 0));
        String url = shadowOf(activity.webView).getLastLoadedUrl();
        assertEquals("file://" + page.getAbsolutePath(), url);
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        // This only prints the page for the test log; it asserts nothing.
        System.out.println("MainActivity shows " + url + ":\n" + new String(Files.readAllBytes(page.toPath()), "UTF-8"));
    }
}
