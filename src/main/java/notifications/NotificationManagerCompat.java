package notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** The platform notification manager ({@link #b}) and the queue for {@link NotifyTask}s. */
public final class NotificationManagerCompat {
    public final NotificationManager b;

    public NotificationManagerCompat(Context context) {
        b = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Queues the task; its notification is posted once the caller's current work is done. */
    public void a(final NotifyTask task) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                b.notify(null, task.id, task.notification);
            }
        });
    }
}
