// Stand-in for part of the Xiaomi push SDK (not served); see the class comment below.
package com.xiaomi.push.service;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Xiaomi push service: a context that keeps the ping results it is told of,
 * each as {time, wifi ? 1 : 0, kind}.
 */
public class XMPushService extends ContextWrapper {
    public final List<long[]> pingResults = new CopyOnWriteArrayList<>();

    public XMPushService(Context base) {
        super(base);
    }

    public void onPingResult(long time, boolean wifi, int kind) {
        pingResults.add(new long[] {time, wifi ? 1 : 0, kind});
    }
}
