/*
 * Runs PickedVideoHandler once on a single picked video and returns the last JavaScript evaluated
 * in the activity's WebView. compress() waits for the handler in runBlocking and then idles the
 * main looper, so any page call queued there has run before it is read.
 */
package app.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import app.bridge2.NativeBridgeHolder;

import com.duitalk.android.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import picker.PickOptions;
import picker.PickSettings;

@RunWith(RobolectricTestRunner.class)
public class PickedVideoHandlerTest {
    /** Runs the compress chain for one picked video and returns the page's last call. */
    private String compress(boolean readable, boolean outputBlocked) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File source = new File(activity.getFilesDir(), "v.mp4");
        // If it is not written, the file does not exist, so the picked URI points at nothing.
        if (readable) {
            Files.write(source.toPath(), "video".getBytes());
        }
        // A directory where the temporary output is expected makes writing that output fail.
        if (outputBlocked) {
            new File(activity.getCacheDir(), "temp_v.mp4").mkdirs();
        }
        PickOptions options = new PickOptions();
        options.fileNames = Collections.singletonList("v.mp4");
        ArrayList<Uri> uris = new ArrayList<>(Collections.singletonList(Uri.fromFile(source)));
        PickedVideoHandler handler = new PickedVideoHandler(activity, new PickSettings(), options, 0, new Ref.ObjectRef<>(), uris, new NativeBridgeHolder(activity, "{}"));
        BuildersKt.<Unit>runBlocking(EmptyCoroutineContext.INSTANCE, handler::run);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.webView).getLastEvaluatedJavascript();
    }

    @Test
    public void processedVideoReachesPage() throws Exception {
        assertEquals("receivePickedVideo(\"{}\",\"dmlkZW8=\")", compress(true, false));
    }

    @Test
    public void failedOrUnreadableVideo() throws Exception {
        // A missing source makes no page call at all, while a failed output still calls the page,
        // with an error under e and an empty second argument.
        assertNull(compress(false, false));
        assertEquals("receivePickedVideo(\"{\\\"e\\\":\\\"文件处理失败\\\"}\",\"\")", compress(true, true));
    }
}
