/*
 * Forwards the name, amount and unit to OkHttp's internal checkDuration and returns its result.
 */
package httputil;

import java.util.concurrent.TimeUnit;

public final class DurationConfig {
    /** The duration in milliseconds, checked by OkHttp (not negative, not too large or small). */
    public static int checkDuration(String name, long duration, TimeUnit unit) {
        return okhttp3.internal._UtilJvmKt.checkDuration(name, duration, unit);
    }
}
