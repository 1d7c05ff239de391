/*
 * Mutable holder filled field by field before a dialog is built; any field left unset stays null.
 */
package dialog;

import android.content.DialogInterface;

/** What a dialog built by app.bootstrap.DialogBuilder shows. */
public final class DialogParams {
    public CharSequence message;
    public CharSequence positiveButtonText;
    public DialogInterface.OnClickListener positiveButtonListener;
}
