/*
 * One static call that sets the given channel to allow bubbles, changing it in place.
 */
package app.bridge;

import android.app.NotificationChannel;

/** Channel settings that need API 29. */
public final class CompatApi {
    public static void enableBubbles(NotificationChannel channel) {
        channel.setAllowBubbles(true);
    }
}
