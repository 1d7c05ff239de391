/*
 * Passes host and insets straight to PlatformInsetsImpl and adds no behaviour.
 */
package app.compat.view;

import android.view.WindowInsets;

/**
 * The implementation used below SDK 28.
 */
public class InsetsImplLegacy extends PlatformInsetsImpl {
    public InsetsImplLegacy(WindowInsetsCompat host, WindowInsets insets) {
        super(host, insets);
    }
}
