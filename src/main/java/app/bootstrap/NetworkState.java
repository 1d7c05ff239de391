/*
 * Looks up the active network from the connectivity service. isConnected and
 * ConnectivityInfo.isWifi both build on activeNetwork.
 */
package app.bootstrap;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkState {
    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when there is no active network, which both callers treat as not connected.
        return manager.getActiveNetworkInfo();
    }
}
