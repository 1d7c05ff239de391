/*
 * Checks the activity's "app" JavaScript interface, which the page uses to show messages, and the
 * helper that builds script calls for the WebView. Type 0 shows a long toast, and type 1 shows an
 * alert dialog with the text and a single positive button. SessionScriptCaller.callScript quotes
 * each argument and posts the evaluation to the main looper.
 */
package app.bridge2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.media.session.SessionScriptCaller;
import android.widget.Toast;

import app.bootstrap.AppSetupManager;
import com.duitalk.android.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageRunnableTest {
    @Test
    public void pageMessagesToastOrShowADialogAndScriptsAreEvaluated() {
        // Clearing the setup instance makes this activity run its own setup.
        AppSetupManager.instance = null;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity page = (MainActivity) shadowOf(activity.webView).getJavascriptInterface("app");
        page.showMessage(0, "saved");
        // Messages are shown through the main looper, so it is idled before the toast or dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        page.showMessage(1, "failed");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("failed", shadowOf(dialog).getMessage().toString());
        // The dialog's positive button carries a fixed label.
        assertEquals("知道了", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        SessionScriptCaller.callScript(activity.webView, "onPicked", "a", "b");
        shadowOf(Looper.getMainLooper()).idle();
        // Each argument is quoted and comma-separated inside the call.
        assertEquals("onPicked(\"a\",\"b\")", shadowOf(activity.webView).getLastEvaluatedJavascript());
    }
}
