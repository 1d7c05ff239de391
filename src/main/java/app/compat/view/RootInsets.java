/*
 * Wraps a view's root window insets in a new WindowInsetsCompat on each call.
 */
package app.compat.view;

import android.view.View;
import android.view.WindowInsets;

/**
 * The insets of the window the view is attached to, or null when it has none.
 */
public final class RootInsets {
    public static WindowInsetsCompat get(View view) {
        WindowInsets insets = view.getRootWindowInsets();
        if (insets == null) return null;
        WindowInsetsCompat root = new WindowInsetsCompat(insets);
        // The wrapper records itself as its own root insets, together with the view's root view.
        root.impl.setRootInsets(root);
        root.impl.setRootView(view.getRootView());
        return root;
    }
}
