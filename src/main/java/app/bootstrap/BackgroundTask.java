/*
 * Base type whose subclasses put their work in execute.
 */
package app.bootstrap;

/**
 * Work done off the UI thread.
 */
public abstract class BackgroundTask {
    public abstract void execute();
}
