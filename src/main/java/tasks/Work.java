/*
 * Declares one method, with no arguments or result, for a caller to invoke.
 */
package tasks;

/**
 * A unit of work run by TrafficFlushTask kind 0.
 */
public interface Work {
    void run();
}
