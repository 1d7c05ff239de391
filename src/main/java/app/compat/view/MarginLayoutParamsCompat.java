/*
 * Static pass-throughs to the relative margin and layout direction methods of
 * ViewGroup.MarginLayoutParams, each forwarding its arguments unchanged. The class is abstract, so
 * it is only used through its static methods.
 */
package app.compat.view;

import android.view.ViewGroup;

public abstract class MarginLayoutParamsCompat {
    
    public static int getLayoutDirection(ViewGroup.MarginLayoutParams layoutParams) {
        return layoutParams.getLayoutDirection();
    }

    public static int getMarginEnd(ViewGroup.MarginLayoutParams layoutParams) {
        return layoutParams.getMarginEnd();
    }

    /**
     * Start and end margins follow the layout direction, so start means left in LTR and right in
     * RTL.
     */
    public static int getMarginStart(ViewGroup.MarginLayoutParams layoutParams) {
        return layoutParams.getMarginStart();
    }

    /**
     * True once a start or end margin has been set, rather than only left and right.
     */
    public static boolean isMarginRelative(ViewGroup.MarginLayoutParams layoutParams) {
        return layoutParams.isMarginRelative();
    }

    /**
     * Resolves start and end margins onto left and right for the given direction, so they take
     * effect in layout.
     */
    public static void resolveLayoutDirection(ViewGroup.MarginLayoutParams layoutParams, int layoutDirection) {
        layoutParams.resolveLayoutDirection(layoutDirection);
    }

    public static void setLayoutDirection(ViewGroup.MarginLayoutParams layoutParams, int layoutDirection) {
        layoutParams.setLayoutDirection(layoutDirection);
    }

    public static void setMarginEnd(ViewGroup.MarginLayoutParams layoutParams, int marginEnd) {
        layoutParams.setMarginEnd(marginEnd);
    }

    public static void setMarginStart(ViewGroup.MarginLayoutParams layoutParams, int marginStart) {
        layoutParams.setMarginStart(marginStart);
    }
}
