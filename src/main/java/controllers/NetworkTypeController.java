/*
 * Frees its work only when the network flags show a connection that is both connected and metered.
 */
package controllers;

import static app.push.ConstraintTrackers.NETWORK_CONNECTED;
import static app.push.ConstraintTrackers.NETWORK_METERED;

import tracking.ConstraintTracker;

/** Type 6: a connected metered network. */
public final class NetworkTypeController extends ConstraintController {
    public NetworkTypeController(ConstraintTracker tracker) {
        super(tracker, 6);
    }

    @Override
    public boolean isConstrained(Object value) {
        int flags = NETWORK_CONNECTED | NETWORK_METERED;
        // Both bits must be set: connected but unmetered masks to CONNECTED alone, which differs
        // from flags, so the work stays constrained.
        return ((Integer) value & flags) != flags;
    }
}
