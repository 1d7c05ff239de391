/*
 * Drives the activity's file-picking entry points the way the web page would, and checks the
 * JavaScript calls that carry the picked files back to the page. The pick helper calls a pick
 * method on the activity's fileChooserHandler and answers the started picker with a clip of file
 * uris. It then steps the main looper one task at a time and collects each script the WebView
 * evaluates. Each test compares the joined calls against one receivePicked… call per readable
 * file, holding escaped name and size JSON plus the file's encoded bytes.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.duitalk.android.MainActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityHelperTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        // A fresh activity per test gives each test its own files directory and WebView, so
        // scripts from earlier tests never show up.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Writes the text into the app's files directory and returns a file: uri, so the picker result
     * points at real bytes of a known size.
     */
    private Uri file(String name, String text) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        Files.write(file.toPath(), text.getBytes());
        return Uri.fromFile(file);
    }

    /** Asks for a pick as the page does, answers the picker with the uris, returns the page's calls. */
    private String pick(String method, Uri... uris) throws Exception {
        // The pick method is looked up by name with no arguments and run on fileChooserHandler;
        // the idle lets the picker activity actually start before its result is answered.
        ActivityHelper.class.getMethod(method).invoke(activity.fileChooserHandler);
        shadowOf(Looper.getMainLooper()).idle();
        // The first uri seeds the ClipData and the rest are added as items, so one result carries
        // a multi-file pick; at least one uri is required.
        ClipData clip = ClipData.newRawUri(null, uris[0]);
        for (int i = 1; i < uris.length; i++) {
            clip.addItem(new ClipData.Item(uris[i]));
        }
        Intent result = new Intent();
        result.setClipData(clip);
        // The result is delivered against the exact intent the helper started, which is how the
        // shadow routes it back to the waiting handler.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        String calls = "", last = shadowOf(activity.webView).getLastEvaluatedJavascript();
        // Tasks run one at a time so every evaluation is seen, not only the last. The check is by
        // reference, so two separately built scripts with the same text are both recorded.
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            String js = shadowOf(activity.webView).getLastEvaluatedJavascript();
            if (js != last) {
                calls += last = js;
            }
        }
        return calls;
    }

    @Test
    public void imagesAndStickersReachPage() throws Exception {
        // A three-byte file yields size 3. Image and sticker picks differ only in the page
        // function that receives them.
        assertEquals("receivePickedImage(\"{\\\"name\\\":\\\"a.png\\\",\\\"size\\\":3}\",\"YWJj\")", pick("pickImage", file("a.png", "abc")));
        assertEquals("receivePickedSticker(\"{\\\"name\\\":\\\"s.png\\\",\\\"size\\\":3}\",\"YWJj\")", pick("pickSticker", file("s.png", "abc")));
    }

    @Test
    public void documentsNamedAlikeReachPageWithTheirOwnBytes() throws Exception {
        // The subfolder b lets two files share the name d.txt. The expected output shows two calls
        // with identical name JSON but different bytes, in pick order.
        new File(activity.getFilesDir(), "b").mkdir();
        String doc = "receivePickedDoc(\"{\\\"name\\\":\\\"d.txt\\\",\\\"size\\\":3}\",";
        assertEquals(doc + "\"ZG9j\")" + doc + "\"dHdv\")", pick("pickDoc", file("d.txt", "doc"), file("b/d.txt", "two")));
    }

    @Test
    public void videosReachPage() throws Exception {
        assertEquals("receivePickedVideo(\"{\\\"name\\\":\\\"v.mp4\\\",\\\"size\\\":3}\",\"dmlk\")", pick("pickVideo", file("v.mp4", "vid")));
    }

    @Test
    public void unreadablePickIsLeftOut() throws Exception {
        // The missing file cannot be read, so it adds no call; only b.png reaches the page.
        Uri missing = Uri.fromFile(new File(activity.getFilesDir(), "missing.png"));
        assertEquals("receivePickedImage(\"{\\\"name\\\":\\\"b.png\\\",\\\"size\\\":3}\",\"eHl6\")", pick("pickImage", missing, file("b.png", "xyz")));
    }
}
