/*
 * Immutable holder: the constructor sets all three public final fields once, and nothing here
 * checks them for null.
 */
package notifications;

import android.app.Notification;

/** A notification waiting to be posted under the given package and id. */
public final class NotifyTask {
    public final String packageName;
    public final int id;
    public final Notification notification;

    public NotifyTask(String packageName, int id, Notification notification) {
        this.packageName = packageName;
        this.id = id;
        this.notification = notification;
    }
}
