/*
 * Gathers notification fields and turns them into a platform Notification in build, choosing the
 * channel constructor on Android 8.0 and later.
 */
package notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * Collects a notification's parts; icon, defaults and flags are set on {@link #notification}
 * and carried over by {@link #build()}.
 */
public final class NotificationBuilder {
    public final Context context;
    public final String channelId;
    public Notification notification = new Notification();
    public String category;
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public Notification build() {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        // Only icon and defaults are read from notification here; its flags are added after the
        // build.
        Notification built = builder.setSmallIcon(notification.icon)
                .setDefaults(notification.defaults)
                .setCategory(category)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .build();
        // OR-ing keeps any flags the platform builder set and adds the caller's; plain assignment
        // would drop the builder's.
        built.flags |= notification.flags;
        return built;
    }
}
