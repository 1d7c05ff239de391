/*
 * Supplies ConstraintTracker with the battery broadcasts to follow and maps each one to a Boolean.
 * Low and okay broadcasts answer directly; any other intent is judged from its status and level.
 */
package tracking;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/** True while the battery is not low (above 15 % or its status unknown). */
public final class BatteryNotLowTracker extends ConstraintTracker {
    public BatteryNotLowTracker(Context context) {
        super(context);
    }

    @Override
    protected IntentFilter filter() {
        // ACTION_BATTERY_CHANGED is sticky, so registering returns the last one and the first
        // listener gets a state at once.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        return filter;
    }

    @Override
    protected Object stateOf(Intent intent) {
        if (intent == null) {
            return null;
        }
        // String.valueOf turns a null action into the text "null", so the switch falls to default
        // instead of throwing.
        switch (String.valueOf(intent.getAction())) {
            case Intent.ACTION_BATTERY_LOW:
                return false;
            case Intent.ACTION_BATTERY_OKAY:
                return true;
            default:
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                // Level over scale, e.g. 15/100 gives 0.15, which is not above 0.15f, so false
                // unless status is unknown; 16/100 gives true. Missing extras give -1/-1 = 1.0, so
                // true.
                float level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                        / (float) intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                return status == BatteryManager.BATTERY_STATUS_UNKNOWN || level > 0.15f;
        }
    }
}
