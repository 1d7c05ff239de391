/*
 * Dialog click listener whose onClick ignores both the dialog and the button.
 */
package app.bridge2;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
