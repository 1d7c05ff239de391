/*
 * Subclasses name the broadcasts and map an intent to a state; this base keeps the last state, the
 * listener set and the receiver registration in step. All three change only under the listeners
 * monitor, while listeners are called outside it. States are compared with Objects.equals, so an
 * equal value is never announced twice.
 */
package tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Follows one piece of device state through broadcasts. It listens only while it has listeners;
 * the first one added reads the state (from the sticky broadcast, if any) and every listener hears
 * the state when added and each time it changes.
 */
public abstract class ConstraintTracker extends BroadcastReceiver {
    public interface Listener {
        void onConstraintChanged(Object state);
    }

    protected final Context appContext;
    /**
     * LinkedHashSet ignores duplicate adds and tells listeners in the order they joined.
     */
    private final Set<Listener> listeners = new LinkedHashSet<>();
    private Object state;

    protected ConstraintTracker(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The broadcasts that can change the state. */
    protected abstract IntentFilter filter();

    /** The state after `intent` (null: no broadcast seen yet). */
    protected abstract Object stateOf(Intent intent);

    public void addListener(Listener listener) {
        Object current;
        synchronized (listeners) {
            if (!listeners.add(listener)) {
                return;
            }
            if (listeners.size() == 1) {
                // registerReceiver returns the current sticky intent or null; only the first
                // listener registers, so later ones reuse the cached state.
                state = stateOf(appContext.registerReceiver(this, filter()));
            }
            current = state;
        }
        listener.onConstraintChanged(current);
    }

    public void removeListener(Listener listener) {
        synchronized (listeners) {
            // Unregisters only when the last listener leaves; removing an unknown listener does
            // nothing.
            if (listeners.remove(listener) && listeners.isEmpty()) {
                appContext.unregisterReceiver(this);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Object newState = stateOf(intent);
        List<Listener> toTell;
        synchronized (listeners) {
            // A broadcast arriving after the last listener left, or mapping to the same state,
            // changes nothing.
            if (listeners.isEmpty() || Objects.equals(newState, state)) {
                return;
            }
            state = newState;
            // The copy is taken under the lock so listeners can add or remove themselves while
            // being told.
            toTell = new ArrayList<>(listeners);
        }
        // Told outside the lock: listeners take their owner's lock, which may be held by a
        // thread that is adding a listener here.
        for (Listener listener : toTell) {
            listener.onConstraintChanged(newState);
        }
    }
}
