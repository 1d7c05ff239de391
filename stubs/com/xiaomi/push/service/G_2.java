// Stand-in for part of the Xiaomi push SDK (not served); see the class comment below.
package com.xiaomi.push.service;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Xiaomi push SDK's server-sent settings: flags and numbers by id, falling back
 * to the caller's default when a setting was never received. b(context) gives the shared one.
 */
public class G_2 {
    private static G_2 shared;

    public final Map<Integer, Object> values = new ConcurrentHashMap<>();

    public static synchronized G_2 b(Context context) {
        if (shared == null) {
            shared = new G_2();
        }
        return shared;
    }

    public boolean f(int id, boolean def) {
        Object value = values.get(id);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    public int a(int id, int def) {
        Object value = values.get(id);
        return value instanceof Integer ? (Integer) value : def;
    }
}
