/*
 * Holds one shared static object for callers to synchronize on.
 */
package app.bootstrap;

public abstract class Locks {
    public static final Object LOCK = new Object();

    static {
        String.valueOf(15);
        String.valueOf(16);
    }
}
