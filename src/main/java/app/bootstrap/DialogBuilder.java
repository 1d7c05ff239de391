/*
 * Collects dialog settings in a DialogParams and turns them into an AlertDialog tied to one
 * activity and theme.
 */
package app.bootstrap;

import android.app.Activity;
import android.app.AlertDialog;

import dialog.DialogParams;

/** Builds an AlertDialog in the given theme from {@link #params}. */
public final class DialogBuilder {
    public final Activity activity;
    public final int theme;
    /**
     * Fill this in before calling create. Only the message and the positive button's text and
     * listener are read from it, so other settings have no effect on the dialog.
     */
    public final DialogParams params = new DialogParams();

    public DialogBuilder(Activity activity, int theme) {
        this.activity = activity;
        this.theme = theme;
    }

    public AlertDialog create() {
        return new AlertDialog.Builder(activity, theme)
                .setMessage(params.message)
                .setPositiveButton(params.positiveButtonText, params.positiveButtonListener)
                .create();
    }
}
