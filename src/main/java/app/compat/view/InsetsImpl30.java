/*
 * Adds nothing beyond passing host and insets on to InsetsImpl29, plus one shared constant.
 */
package app.compat.view;

import android.view.WindowInsets;

/**
 * The implementation used on SDK 30 and newer.
 */
public class InsetsImpl30 extends InsetsImpl29 {
    /**
     * Wraps WindowInsets.CONSUMED, the platform's insets with everything already consumed.
     */
    public static final WindowInsetsCompat DEFAULT_INSETS_30 = new WindowInsetsCompat(WindowInsets.CONSUMED);

    public InsetsImpl30(WindowInsetsCompat host, WindowInsets insets) {
        super(host, insets);
    }
}
