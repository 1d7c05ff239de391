/*
 * Masks the tracker's network flags down to the connected and roaming bits; work is free only when
 * that pair reads connected without roaming.
 */
package controllers;

import static app.push.ConstraintTrackers.NETWORK_CONNECTED;
import static app.push.ConstraintTrackers.NETWORK_ROAMING;

import tracking.ConstraintTracker;

/** Type 5: a connected network that is not roaming. */
public final class NetworkStateController extends ConstraintController {
    public NetworkStateController(ConstraintTracker tracker) {
        super(tracker, 5);
    }

    @Override
    public boolean isConstrained(Object value) {
        // Connected and roaming masks to CONNECTED|ROAMING, which differs from CONNECTED, so the
        // work stays constrained; disconnected masks to 0 and is constrained too. The state must
        // be an Integer.
        return ((Integer) value & (NETWORK_CONNECTED | NETWORK_ROAMING)) != NETWORK_CONNECTED;
    }
}
