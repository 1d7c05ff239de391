/*
 * Holds four long tallies, of which only count changes here.
 */
package app.bootstrap;

public final class UsageCounter {
    public long first;
    public long last;
    public long count;
    public long peak;

    public final void increment() {
        this.count++;
    }
}
