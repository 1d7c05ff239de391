/*
 * replace sets which work a controller watches and subscribes it to its tracker or drops it.
 * Tracker changes arrive through onConstraintChanged, which caches the state in currentValue. Both
 * paths end in updateCallback, which reports to the ConstraintsCallback held as the notifier's
 * context, under the lock of that notifier's vibrator field. Subclasses decide only how a state
 * maps to constrained.
 */
package controllers;

import app.push.PushNotifier;

import constraints.ConstraintsCallback;

import java.util.ArrayList;
import java.util.List;

import tracking.ConstraintTracker;

/**
 * Watches one kind of constraint for the work that needs it: listens to its tracker while it has
 * such work and reports to its callback (the constraint-mode PushNotifier, whose constructor's
 * ConstraintsCallback hears the result) when that work becomes constrained or free.
 */
public abstract class ConstraintController implements ConstraintTracker.Listener {
    public final ConstraintTracker tracker;
    public final List<WorkSpec> matchingWorkSpecs = new ArrayList<>();
    /**
     * The last state from the tracker; it stays null until the first change, which updateCallback
     * treats as not met.
     */
    public volatile Object currentValue;
    public volatile PushNotifier callback;
    protected final int type;

    protected ConstraintController(ConstraintTracker tracker, int type) {
        this.tracker = tracker;
        this.type = type;
    }

    /** Whether the tracker's state `value` keeps this controller's work from running. */
    public abstract boolean isConstrained(Object value);

    public List<String> getMatchingWorkSpecIds() {
        List<String> ids = new ArrayList<>();
        for (WorkSpec spec : matchingWorkSpecs) {
            ids.add(spec.id);
        }
        return ids;
    }

    /**
     * Elements must be WorkSpec objects, or the cast fails; only those needing this controller's
     * type are kept.
     */
    public void replace(Iterable<?> workSpecs) {
        matchingWorkSpecs.clear();
        for (Object item : workSpecs) {
            if (((WorkSpec) item).needs(type)) {
                matchingWorkSpecs.add((WorkSpec) item);
            }
        }
        // With no matching work the controller stops listening. Reporting right after a change
        // means new work gets an answer from the cached state without waiting for the next tracker
        // event.
        if (matchingWorkSpecs.isEmpty()) {
            tracker.removeListener(this);
        } else {
            tracker.addListener(this);
        }
        updateCallback(callback, currentValue);
    }

    @Override
    public void onConstraintChanged(Object state) {
        currentValue = state;
        updateCallback(callback, state);
    }

    public void updateCallback(PushNotifier callback, Object value) {
        if (callback == null || !(callback.context instanceof ConstraintsCallback)) {
            return;
        }
        ConstraintsCallback target = (ConstraintsCallback) callback.context;
        // Locking on the notifier's vibrator serialises reports from every controller that shares
        // that notifier.
        synchronized (callback.vibrator) {
            List<String> ids = getMatchingWorkSpecIds();
            if (ids.isEmpty()) {
                return;
            }
            // An unknown state (null) counts as not met.
            if (value == null || isConstrained(value)) {
                target.onAllConstraintsNotMet(ids);
                return;
            }
            // Work this controller frees may still wait on another constraint.
            List<String> met = new ArrayList<>();
            for (String id : ids) {
                if (callback.isUnconstrained(id)) {
                    met.add(id);
                }
            }
            // met can be empty, and the callback still receives that empty list.
            target.onAllConstraintsMet(met);
        }
    }
}
