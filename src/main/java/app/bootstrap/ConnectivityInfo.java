/*
 * Tells whether the active network is Wi-Fi, using the lookup shared with NetworkState; with no
 * active network the answer is false.
 */
package app.bootstrap;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class ConnectivityInfo {
    public static boolean isWifi(Context context) {
        NetworkInfo info = NetworkState.activeNetwork(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
