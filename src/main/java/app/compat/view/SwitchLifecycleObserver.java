/*
 * One observer class for two targets, chosen by kind. Kind 0 passes ON_DESTROY to an
 * OnBackPressedDispatcher. Any other kind keeps a StartTracker's started flag true between
 * ON_START and ON_STOP. If kind and target type do not match, the cast throws ClassCastException.
 */
package app.compat.view;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import kotlin.jvm.internal.Intrinsics;

public final class SwitchLifecycleObserver implements LifecycleEventObserver {
    public final int kind;
    public final Object target;

    public SwitchLifecycleObserver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        switch (kind) {
            case 0:
                OnBackPressedDispatcher dispatcher = (OnBackPressedDispatcher) target;
                if (event == Lifecycle.Event.ON_DESTROY) {
                    dispatcher.onBackPressed();
                } else {
                    dispatcher.getClass();
                }
                break;
            default:
                tracking.StartTracker tracker = (tracking.StartTracker) target;
                // Throws if the tracker is null, so a null target fails here instead of inside the
                // branch.
                Intrinsics.checkNotNullParameter(tracker, "this$0");
                if (event == Lifecycle.Event.ON_START) {
                    tracker.started = true;
                } else if (event == Lifecycle.Event.ON_STOP) {
                    tracker.started = false;
                }
                break;
        }
    }
}
