// Stand-in for AndroidX NestedScrollView (an AAR-only library): a plain FrameLayout, enough to be
// the target handed to nested scrolling parents.
package androidx.core.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Does not scroll, unlike AndroidX.
 */
public class NestedScrollView extends FrameLayout {
    public NestedScrollView(Context context) {
        super(context);
    }
}
