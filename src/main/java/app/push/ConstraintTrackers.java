/*
 * Builds four trackers at construction. Three are anonymous ConstraintTracker subclasses, each
 * giving an IntentFilter and a stateOf function that maps an Intent to a state value; the
 * battery-not-low tracker is its own class. The network state packs the NETWORK_* bits into one
 * Integer, so being disconnected gives 0.
 */
package app.push;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import tracking.BatteryNotLowTracker;
import tracking.ConstraintTracker;

/**
 * The device-state trackers of constraint mode. Battery charging and storage not low are Booleans;
 * the network state is an Integer of the NETWORK_* flags.
 */
public final class ConstraintTrackers {
    /**
     * Powers of two, so they combine as bits in one Integer; for example, 1 | 4 = 5 means
     * connected and roaming.
     */
    public static final int NETWORK_CONNECTED = 1;
    public static final int NETWORK_METERED = 2;
    public static final int NETWORK_ROAMING = 4;

    public final ConstraintTracker batteryChargingTracker;
    public final BatteryNotLowTracker batteryNotLowTracker;
    public final ConstraintTracker storageNotLowTracker;
    public final ConstraintTracker networkStateTracker;

    public ConstraintTrackers(Context context) {
        batteryChargingTracker = new ConstraintTracker(context) {
            @Override
            protected IntentFilter filter() {
                // ACTION_BATTERY_CHANGED is a sticky broadcast, so the latest battery state is
                // available as soon as a receiver registers.
                return new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            }

            @Override
            protected Object stateOf(Intent intent) {
                // EXTRA_PLUGGED is 0 on battery power and nonzero for any charger type, so any
                // plugged source counts as charging; a null intent gives null.
                return intent == null ? null : intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
            }
        };
        batteryNotLowTracker = new BatteryNotLowTracker(context);
        storageNotLowTracker = new ConstraintTracker(context) {
            @Override
            protected IntentFilter filter() {
                IntentFilter filter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
                // Both actions are in the filter, so a storage-low broadcast and a storage-ok
                // broadcast each match it.
                filter.addAction(Intent.ACTION_DEVICE_STORAGE_OK);
                return filter;
            }

            @Override
            protected Object stateOf(Intent intent) {
                // No broadcast yet: storage is not low.
                return intent == null || Intent.ACTION_DEVICE_STORAGE_OK.equals(intent.getAction());
            }
        };
        networkStateTracker = new ConstraintTracker(context) {
            @Override
            protected IntentFilter filter() {
                return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            }

            @Override
            protected Object stateOf(Intent intent) {
                // Read from the connectivity service whatever the broadcast says.
                ConnectivityManager manager = appContext.getSystemService(ConnectivityManager.class);
                // getActiveNetworkInfo returns null when no network is active, which counts as 0,
                // meaning no flags set.
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info == null || !info.isConnected()) {
                    return 0;
                }
                // Metered comes from the manager and roaming from the network info; for example,
                // metered mobile data without roaming gives 1 | 2 = 3.
                return NETWORK_CONNECTED | (manager.isActiveNetworkMetered() ? NETWORK_METERED : 0)
                        | (info.isRoaming() ? NETWORK_ROAMING : 0);
            }
        };
    }
}
