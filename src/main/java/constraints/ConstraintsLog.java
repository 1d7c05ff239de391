/*
 * Holds the log tag for constraint tracking messages.
 */
package constraints;

public final class ConstraintsLog {
    public static final String TAG = "WorkConstraints";
}
