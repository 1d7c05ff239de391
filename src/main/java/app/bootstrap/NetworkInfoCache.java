/*
 * Wraps one NetworkInfo and memoizes its getters by method name, so each value is read from the
 * platform object once and then served from a concurrent map. The two typed accessors go through
 * getCached and cast its result.
 */
package app.bootstrap;

import android.net.NetworkInfo;

import java.util.concurrent.ConcurrentHashMap;

public final class NetworkInfoCache {
    public final NetworkInfo networkInfo;
    public final ConcurrentHashMap cache = new ConcurrentHashMap();

    public NetworkInfoCache(NetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    /**
     * Checks the map, locks on the key and checks again, so that two threads asking for the same
     * key store only one value; names missing from the switch return null.
     */
    public final Object getCached(String key) {
        if (!cache.containsKey(key)) {
            synchronized (key) {
                if (!cache.containsKey(key)) {
                    Object value = null;
                    switch (key) {
                        case "getType":
                            value = Integer.valueOf(networkInfo.getType());
                            break;
                        case "getTypeName":
                            value = networkInfo.getTypeName();
                            break;
                        case "getSubtype":
                            value = Integer.valueOf(networkInfo.getSubtype());
                            break;
                        case "getSubtypeName":
                            value = networkInfo.getSubtypeName();
                            break;
                        case "isConnected":
                            value = Boolean.valueOf(networkInfo.isConnected());
                            break;
                        case "getState":
                            value = networkInfo.getState();
                            break;
                        case "getDetailedState":
                            value = networkInfo.getDetailedState();
                            break;
                    }
                    // ConcurrentHashMap rejects null values, so a null result such as a missing
                    // subtype name is not stored and is fetched again on the next call.
                    if (value != null) {
                        cache.put(key, value);
                    }
                }
            }
        }
        return cache.get(key);
    }

    public final int getNetworkType() {
        // getType yields an int that is boxed and stored, so this cast never meets null.
        return ((Integer) getCached("getType")).intValue();
    }

    public final String getNetworkSubtypeName() {
        return (String) getCached("getSubtypeName");
    }
}
