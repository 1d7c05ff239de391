/*
 * Reports whether the user lets this app post notifications, by asking the given
 * NotificationManager directly.
 */
package notifications;

import android.app.NotificationManager;

public final class NotificationUtils {
    /** False when the user has turned off notifications for this app. */
    public static boolean areNotificationsEnabled(NotificationManager manager) {
        return manager.areNotificationsEnabled();
    }
}
