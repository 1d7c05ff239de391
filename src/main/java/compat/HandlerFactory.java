/*
 * Callers on older releases must not reach this, since Handler.createAsync exists only from API
 * 28.
 */
package compat;

import android.os.Handler;
import android.os.Looper;

public final class HandlerFactory {
    /**
     * A handler whose messages are asynchronous, so sync barriers do not hold them back (API 28+).
     */
    public static Handler createAsync(Looper looper) {
        return Handler.createAsync(looper);
    }
}
