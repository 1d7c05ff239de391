package app.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.media.NestedRegionHelper;

import app.bootstrap.AppSetupManager;

import com.duitalk.android.MainActivity;
import com.duitalk.android.MainActivityTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebBridgeStoreTest {
    private MainActivity activity;
    private WebBridge store;

    @Before
    public void start() throws Exception {
        AppSetupManager.instance = null;
        activity = MainActivityTest.start();
        store = (WebBridge) shadowOf(activity.webView).getJavascriptInterface("store");
    }

    /** The page's payload; the entry key goes under the hidden "" name. */
    private static String at(String db, String col, String key) throws Exception {
        return new JSONObject().put("dbName", db).put("colName", col).put("", key).toString();
    }

    private File file(String path) {
        return new File(activity.getFilesDir(), path);
    }

    private byte[] bytes(String path) throws Exception {
        return Files.readAllBytes(file(path).toPath());
    }

    @Test
    public void saveReadDeleteAndRefusals() throws Exception {
        String json = "{\"t\":\"a\"}";
        assertEquals("", store.saveContent(at("d", "c", "j"), json));
        assertEquals(NestedRegionHelper.decodeBase64(NestedRegionHelper.decodeBase64(json)), store.readContent(at("d", "c", "j")));
        String data = "data:text/plain;base64,aGk=";
        assertEquals("", store.saveContent(at("d", "c", "p"), data));
        assertEquals(data, store.readContent(at("d", "c", "p")));
        assertEquals("", store.deleteCacheFile(at("d", "c", "p")));
        assertFalse(file("db/d/c/p").exists());
        assertEquals("", store.readContent(at("d", "c", "p")));

        assertNull(store.saveContent(at("d", "c", "../x"), data));
        assertFalse(file("db/d/x").exists());
        Files.write(file("db/d/x").toPath(), "d".getBytes());
        assertEquals("", store.readContent(at("d", "c", "../x")));
        assertNull(store.deleteCacheFile(at("d", "c", "../x")));
        assertTrue(file("db/d/x").exists());
        assertNull(store.saveContent(at("d", "c", "k"), "plain"));
        assertFalse(file("db/d/c/k").exists());
    }

    @Test
    public void clearStaleCacheDeletesCollectionsOffTheirRuleVersion() throws Exception {
        activity.loginController.saveConfig("{\"uid\":\"u1\",\"sid\":\"s1\"}");
        activity.prefs.edit().putString("", "{\"user\":{\"m_1\":\"2\",\"m_2\":\"2\"},\"guest\":{\"g\":\"1\"}}").commit();
        for (String col : new String[] {"u1/m_1", "u1/m_2", "u1/n_1", "guest/g", "guest/h"}) {
            store.saveContent(at(col.split("/")[0], col.split("/")[1], "k"), "[1]");
        }
        store.clearStaleCache();
        assertFalse(file("db/u1/m_1").exists());
        assertFalse(file("db/guest/g").exists());
        assertTrue(file("db/u1/m_2/k").exists());
        assertTrue(file("db/u1/n_1/k").exists());
        assertTrue(file("db/guest/h/k").exists());
    }

    @Test
    public void cacheFontWritesTheFontOnce() throws Exception {
        String request = new JSONObject(at("d", "f", "font1")).put("toType", "font").toString();
        store.saveContent(at("d", "f", "font1"), "data:font/woff;base64,AAEC");
        assertEquals("", store.cacheFont(request));
        store.saveContent(at("d", "f", "font1"), "data:font/woff;base64,AwQF");
        assertEquals("", store.cacheFont(request));
        assertArrayEquals(new byte[] {0, 1, 2}, bytes("w/font/font1."));
    }

    @Test
    public void saveMediaInsertsTheImageAndAnEmptyEntryAnswersTheError() throws Exception {
        ContentResolver resolver = activity.getApplicationContext().getContentResolver();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        shadowOf(resolver).registerOutputStream(Uri.parse(MediaStore.Images.Media.getContentUri("") + "/1"), out);
        store.saveContent(at("d", "", "img"), "data:image/png;base64,AAEC");
        assertEquals("", store.saveMedia(at("d", "", "img")));
        assertEquals("image/png", shadowOf(resolver).getInsertStatements().get(0).getContentValues().getAsString("mime_type"));
        assertArrayEquals(new byte[] {0, 1, 2}, out.toByteArray());
        assertEquals("{\"e\":\"\u8bf7\u67e5\u770b\u540e\u518d\u5bfc\u51fa\"}", store.saveMedia(at("d", "", "none")));
    }

    @Test
    public void openWithChooserWritesTheFileAndStartsAViewChooser() throws Exception {
        store.saveContent(at("d", "c", "a.txt"), "data:text/plain;base64,aGk=");
        assertEquals("", store.openWithChooser(at("d", "c", "a.txt")));
        assertEquals("hi", new String(bytes("open/a.txt")));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals("text/plain", view.getType());

        store.saveContent(at("d", "c", "b"), "[1]");
        assertNull(store.openWithChooser(at("d", "c", "b")));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
