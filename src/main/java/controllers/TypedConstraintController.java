/*
 * One controller class serves several constraint kinds, and the type given at construction picks
 * the rule in isConstrained.
 */
package controllers;

import static app.push.ConstraintTrackers.NETWORK_CONNECTED;
import static app.push.ConstraintTrackers.NETWORK_METERED;

import tracking.ConstraintTracker;

/** Types 0, 1 and 4 read a Boolean state (true: met); 2 and 3 the network flags. */
public final class TypedConstraintController extends ConstraintController {
    public TypedConstraintController(ConstraintTracker tracker, int type) {
        super(tracker, type);
    }

    @Override
    public boolean isConstrained(Object value) {
        switch (type) {
            case 2:
                // Type 2 needs only the connected bit; metering is ignored.
                return ((Integer) value & NETWORK_CONNECTED) == 0;
            case 3:
                // Type 3 is free only when the masked pair is exactly CONNECTED, that is,
                // connected and not metered.
                return ((Integer) value & (NETWORK_CONNECTED | NETWORK_METERED)) != NETWORK_CONNECTED;
            default:
                // Every type other than 2 and 3 takes this branch, so its state must be a Boolean.
                return !(Boolean) value;
        }
    }
}
