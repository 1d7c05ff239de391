package app.bootstrap;

/**
 * Marks a receiver of push results.
 */
public interface ResultCallback {
}
