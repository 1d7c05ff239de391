/*
 * Wraps platform WindowInsets in an InsetsImpl picked by SDK level: one for 30 and up, one for 29,
 * one for 28, and one for older. The no-argument constructor uses a plain InsetsImpl instead. wrap
 * can also record root insets and the root view. equals and hashCode both use impl, so two
 * wrappers match when their impls do.
 */
package app.compat.view;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import java.util.Objects;

import graphics.EdgeInsets;
import kotlin.jvm.internal.Intrinsics;

public final class WindowInsetsCompat {
    public static WindowInsetsCompat EMPTY;

    public final InsetsImpl impl;

    static {
      // EMPTY is chosen once, when the class loads, from the device's SDK level.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
       EMPTY = InsetsImpl30.DEFAULT_INSETS_30;
     } else {
       EMPTY = InsetsImpl.DEFAULT_INSETS;
     }
    }

    public WindowInsetsCompat(WindowInsets  insets) {
      // The checks go from the highest SDK down, so each device gets the newest implementation it
      // supports.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
       impl = new InsetsImpl30(this, insets);
     } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
       impl = new InsetsImpl29(this, insets);
     } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
       impl = new InsetsImpl28(this, insets);
     } else {
       impl = new InsetsImplLegacy(this, insets);
     }
    }
    
    public WindowInsetsCompat() {
        impl = new InsetsImpl(this);
    }

    // Shrinks each side by the given amount, never below zero; unchanged insets are returned as they are.
    public static EdgeInsets subtract(EdgeInsets insets, int left, int top, int right, int bottom) {
      // Example: insets (10, 20, 0, 5) minus (4, 30, 0, 0) gives (6, 0, 0, 5), since top is
      // clamped from -10 to 0.
      int newLeft = Math.max(0, insets.left - left);
      int newTop = Math.max(0, insets.top - top);
      int newRight = Math.max(0, insets.right - right);
      int newBottom = Math.max(0, insets.bottom - bottom);
      return (newLeft == insets.left && newTop == insets.top && newRight == insets.right && newBottom == insets.bottom)
          ? insets : EdgeInsets.of(newLeft, newTop, newRight, newBottom);
    }

    public static WindowInsetsCompat wrap(final WindowInsets insets,
            final View view) {
        // requireNonNull throws NullPointerException for null insets; a null view only skips the
        // root details.
        WindowInsetsCompat insetsCompat =
                new WindowInsetsCompat(Objects.requireNonNull(insets));
        if (view != null) {
            // Root insets and the root view are recorded only while the view is attached;
            // otherwise impl keeps neither.
            if (ViewAttachment.isAttached(view)) {
                final WindowInsetsCompat rootWindowInsetsCompat =
                        RootInsets.get(view);
                InsetsImpl impl = insetsCompat.impl;
                impl.setRootInsets(rootWindowInsetsCompat);
                impl.setRootView(view.getRootView());
            }
        }
        return insetsCompat;
    }

    public final WindowInsets toWindowInsets() {
        // Returns null when impl is not a PlatformInsetsImpl, as with the no-argument constructor.
        return impl instanceof PlatformInsetsImpl ? ((PlatformInsetsImpl) impl).platformInsets : null;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WindowInsetsCompat)) return false;
        WindowInsetsCompat other = (WindowInsetsCompat) o;
        // areEqual is null-safe, and hashCode below gives 0 for a null impl, so equal objects
        // always share a hash.
        return Intrinsics.areEqual(impl, other.impl);
    }

    @Override
    public final int hashCode() {
        return impl == null ? 0 : impl.hashCode();
    }
}
