package app.bootstrap;

import android.net.NetworkInfo;

import java.util.concurrent.ConcurrentHashMap;

/**
 * NetworkInfo getters are looked up by method name. Each value is read once from the wrapped
 * NetworkInfo and then served from the map, so later calls see the first answer.
 */
public final class NetworkInfoCache {
    public final NetworkInfo networkInfo;
    public final ConcurrentHashMap cache = new ConcurrentHashMap();

    public NetworkInfoCache(NetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    public final Object getCached(String key) {
        if (!cache.containsKey(key)) {
            synchronized (key) {
                if (!cache.containsKey(key)) {
                    NetworkInfo networkInfo = this.networkInfo;
                    Object obj = null;
                    switch (key) {
                        case "getType":
                            obj = Integer.valueOf(networkInfo.getType());
                            break;
                        case "getTypeName":
                            obj = networkInfo.getTypeName();
                            break;
                        case "getSubtype":
                            obj = Integer.valueOf(networkInfo.getSubtype());
                            break;
                        case "getSubtypeName":
                            obj = networkInfo.getSubtypeName();
                            break;
                        case "isConnected":
                            obj = Boolean.valueOf(networkInfo.isConnected());
                            break;
                        case "getState":
                            obj = networkInfo.getState();
                            break;
                        case "getDetailedState":
                            obj = networkInfo.getDetailedState();
                            break;
                    }
                    // ConcurrentHashMap rejects null values, so unknown keys and null answers are
                    // not stored. They are queried again on every call and return null.
                    if (obj != null) {
                        cache.put(key, obj);
                    }
                }
            }
        }
        return cache.get(key);
    }

    /**
     * Only an Integer is ever stored under getType, so this cast and unboxing see a non-null
     * value.
     */
    public final int getNetworkType() {
        return ((Integer) getCached("getType")).intValue();
    }

    public final String getNetworkSubtypeName() {
        return (String) getCached("getSubtypeName");
    }
}
