/*
 * True while the view is attached to a window, taken straight from View.
 */
package app.compat.view;

import android.view.View;

public final class ViewAttachment {
    public static boolean isAttached(View view) {
        return view.isAttachedToWindow();
    }
}
