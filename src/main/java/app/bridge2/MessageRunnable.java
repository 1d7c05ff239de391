/*
 * Shows a message to the user when run: kind 0 gives a long Toast, and any other kind gives a
 * dialog holding the message and one positive button with a fixed label. The button's listener
 * does nothing. Toasts and dialogs need the activity's UI thread.
 */
package app.bridge2;

import android.app.Activity;
import android.widget.Toast;

import app.bootstrap.DialogBuilder;
import dialog.DialogParams;

public final class MessageRunnable implements Runnable {
    public final int kind;
    public final Activity activity;
    public final String message;

    public MessageRunnable(Activity activity, int kind, String message) {
        this.kind = kind;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (kind) {
            default: {
                // The 6 is passed to DialogBuilder as given; the message and button are set on its
                // params before create.
                DialogBuilder builder = new DialogBuilder(activity, 6);
                NoOpClickListener clickListener = new NoOpClickListener();
                DialogParams params = builder.params;
                params.positiveButtonText = "知道了";
                params.positiveButtonListener = clickListener;
                params.message = message;
                builder.create().show();
                return;
            }
            case 0: {
               Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
