/*
 * Lets code on any thread show a brief message: the anonymous Runnable captures the activity and
 * text, and runOnUiThread runs it at once on the UI thread or posts it there otherwise.
 */
package app.ui;

import android.app.Activity;
import android.widget.Toast;

public final class ToastHelper {
    /** A short toast, posted to the UI thread so any thread may call it. */
    public static void showToast(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
