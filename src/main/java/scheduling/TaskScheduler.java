/*
 * Offers one shared instance through a static final field created when the class loads.
 */
package scheduling;

/**
 * Runs background work; DEFAULT is the shared one.
 */
public final class TaskScheduler {
    public static final TaskScheduler DEFAULT = new TaskScheduler();
}
