/*
 * Hooks for nested scrolling, called in the order start, accept, pre-scroll, scroll, stop. The
 * type argument tells touch scrolling apart from non-touch scrolling such as flings.
 */
package app.compat.view;

import android.view.View;

import androidx.core.widget.NestedScrollView;

public interface NestedScrollCallback {
  boolean onStartNestedScroll(View child, View target, int axes, int type);
  void onNestedScrollAccepted(View child, View target, int axes, int type);
  /**
   * consumed is an output pair, x then y, that receives the distance this callback used before the
   * target scrolls.
   */
  void onNestedPreScroll(int dx, int dy, int[] consumed, int type);
  void onStopNestedScroll(View target, int type);
  void onNestedScroll(NestedScrollView target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type);
}
