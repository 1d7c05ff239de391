/*
 * Immutable pair of the main activity and a data string, passed along together.
 */
package app.bridge2;

import com.duitalk.android.MainActivity;

public final class NativeBridgeHolder {
    public final MainActivity activity;
    public final String data;

    public NativeBridgeHolder(MainActivity activity, String data) {
        this.activity = activity;
        this.data = data;
    }
}
