/*
 * Lifecycle observer tied to one dispatcher and one active state. When the event that enters that
 * state arrives, it adds a null entry to the dispatcher's callbacks and runs the dispatcher's
 * callback. When the matching leaving event arrives, it removes that entry and runs the callback
 * again. ON_DESTROY calls the dispatcher's onBackPressed.
 */
package app.compat.view;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class OnBackPressedLifecycleObserver implements LifecycleEventObserver {
    public final OnBackPressedDispatcher dispatcher;
    public final Lifecycle.State state;

    public OnBackPressedLifecycleObserver(
            OnBackPressedDispatcher dispatcher, Lifecycle.State state) {
        this.dispatcher = dispatcher;
        this.state = state;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source,
            Lifecycle.Event event) {
        // getClass throws NullPointerException if dispatcher is null, before any event is handled.
        dispatcher.getClass();
        Lifecycle.Event startEvent = activeStateToStartEvent(state);
        if (event == startEvent) {
            dispatcher.callbacks.add(null);
            dispatcher.onBackPressedCallback.run();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            dispatcher.onBackPressed();
        } else if (event == activeStateToStopEvent(state)) {
            dispatcher.callbacks.remove(null);
            dispatcher.onBackPressedCallback.run();
        }
    }

    /**
     * Only CREATED, STARTED and RESUMED map to an event; for any other state both helpers return
     * null, and only ON_DESTROY is acted on.
     */
    private Lifecycle.Event activeStateToStartEvent(Lifecycle.State state) {
        switch (state) {
            case CREATED: return Lifecycle.Event.ON_CREATE;
            case STARTED: return Lifecycle.Event.ON_START;
            case RESUMED: return Lifecycle.Event.ON_RESUME;
        }
        return null;
    }

    private Lifecycle.Event activeStateToStopEvent(Lifecycle.State state) {
        switch (state) {
            case CREATED: return Lifecycle.Event.ON_DESTROY;
            case STARTED: return Lifecycle.Event.ON_STOP;
            case RESUMED: return Lifecycle.Event.ON_PAUSE;
        }
        return null;
    }
}
