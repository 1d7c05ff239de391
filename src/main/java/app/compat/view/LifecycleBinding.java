/*
 * Pairs a lifecycle with one observer; lifecycle is fixed at construction, while observer can be
 * reassigned.
 */
package app.compat.view;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;

/**
 * An observer added to a lifecycle, kept so it can be removed again.
 */
public final class LifecycleBinding {
    public final Lifecycle lifecycle;
    public LifecycleObserver observer;

    public LifecycleBinding(Lifecycle lifecycle, LifecycleObserver observer) {
        this.lifecycle = lifecycle;
        this.observer = observer;
    }
}
