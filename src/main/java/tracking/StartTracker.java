/*
 * A single mutable flag, false until some caller sets it.
 */
package tracking;

/**
 * Whether the lifecycle it watches is between start and stop.
 */
public final class StartTracker {
    public boolean started;
}
