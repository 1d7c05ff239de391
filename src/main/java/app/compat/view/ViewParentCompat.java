/*
 * Static calls that forward nested scrolling events from a child view to its parent unchanged.
 */
package app.compat.view;

import android.view.View;
import android.view.ViewParent;

/**
 * Hands nested scrolling calls to the platform parent.
 */
public final class ViewParentCompat {
    public static boolean onNestedPreFling(ViewParent parent, View target, float velocityX, float velocityY) {
        // Returns true when the parent consumed the fling before the child could handle it.
        return parent.onNestedPreFling(target, velocityX, velocityY);
    }

    public static void onNestedScroll(ViewParent parent, View target, int dxConsumed, int dyConsumed,
            int dxUnconsumed, int dyUnconsumed) {
        // The consumed and unconsumed distances are in pixels, along each axis.
        parent.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }
}
