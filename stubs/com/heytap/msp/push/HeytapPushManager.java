// Stand-in for the Oppo push SDK's registration entry point (the SDK and its push servers are not
// served): it makes a new device token and answers on its own thread, as the service does.
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

public final class HeytapPushManager {
    /**
     * appKey and appSecret are ignored here; the real SDK registers with them.
     */
    public static void register(final Context context, String appKey, String appSecret, final ICallBackResultService callback) {
        final String token = UUID.randomUUID().toString().replace("-", "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onRegister(0, token, context.getPackageName(), null);
            }
        }).start();
    }
}
