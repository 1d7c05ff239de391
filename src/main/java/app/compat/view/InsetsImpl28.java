/*
 * Adds nothing to InsetsImplLegacy beyond passing host and insets on.
 */
package app.compat.view;

import android.view.WindowInsets;

/**
 * The implementation used on SDK 28.
 */
public class InsetsImpl28 extends InsetsImplLegacy {
    public InsetsImpl28(WindowInsetsCompat host, WindowInsets insets) {
        super(host, insets);
    }
}
