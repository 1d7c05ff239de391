/*
 * Holds the system notification service and posts NotifyTask notifications through the main
 * thread's message queue.
 */
package notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The platform notification manager ({@link #notificationManager}) and the queue for
 * {@link NotifyTask}s.
 */
public final class NotificationManagerCompat {
    public final NotificationManager notificationManager;

    public NotificationManagerCompat(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Queues the task; its notification is posted once the caller's current work is done. */
    public void pushSideChannelQueue(final NotifyTask task) {
        // Each call makes a new Handler on the main looper, so the task runs after messages
        // already queued there. The null tag lets the id alone identify the notification, so a
        // later task with the same id replaces it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notificationManager.notify(null, task.id, task.notification);
            }
        });
    }
}
