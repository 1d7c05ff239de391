/*
 * Static pass-throughs for three accessibility properties. Each getter and setter pair reads or
 * writes one property of the given view, with no checks or caching. Below API 28 the View methods
 * do not exist, so calling these there fails.
 */
package app.compat.view;

import android.view.View;

/**
 * The platform accessibility properties of a view (SDK 28 and newer).
 */
public final class AccessibilityPropertyAccess {
    public static boolean isScreenReaderFocusable(View view) {
        return view.isScreenReaderFocusable();
    }

    public static void setScreenReaderFocusable(View view, boolean focusable) {
        view.setScreenReaderFocusable(focusable);
    }

    /**
     * The pane title is null when none has been set.
     */
    public static CharSequence getAccessibilityPaneTitle(View view) {
        return view.getAccessibilityPaneTitle();
    }

    public static void setAccessibilityPaneTitle(View view, CharSequence title) {
        view.setAccessibilityPaneTitle(title);
    }

    public static boolean isAccessibilityHeading(View view) {
        return view.isAccessibilityHeading();
    }

    public static void setAccessibilityHeading(View view, boolean heading) {
        view.setAccessibilityHeading(heading);
    }
}
