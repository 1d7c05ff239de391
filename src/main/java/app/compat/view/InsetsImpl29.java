/*
 * Adds nothing to InsetsImpl28 beyond passing host and insets on.
 */
package app.compat.view;

import android.view.WindowInsets;

/**
 * The implementation used on SDK 29.
 */
public class InsetsImpl29 extends InsetsImpl28 {
    public InsetsImpl29(WindowInsetsCompat host, WindowInsets insets) {
        super(host, insets);
    }
}
