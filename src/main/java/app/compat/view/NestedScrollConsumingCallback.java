/*
 * Nested-scroll callback that can also report, through a consumed array, how much leftover
 * distance it used.
 */
package app.compat.view;

import androidx.core.widget.NestedScrollView;

public interface NestedScrollConsumingCallback extends NestedScrollCallback {
  public void onNestedScrollConsumed(NestedScrollView target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, int[] consumed);
}
