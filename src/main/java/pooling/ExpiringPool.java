/*
 * Stores a scheduler and a keep-alive converted once to nanoseconds; for example size 5 with
 * TimeUnit.MINUTES gives 300,000,000,000.
 */
package pooling;

import java.util.concurrent.TimeUnit;

import scheduling.TaskScheduler;

/**
 * A pool whose entries expire after size units of time; its clean-ups run on the scheduler.
 */
public final class ExpiringPool {
    public final TaskScheduler scheduler;
    public final long keepAliveNanos;

    public ExpiringPool(TaskScheduler scheduler, int size, TimeUnit unit) {
        this.scheduler = scheduler;
        this.keepAliveNanos = unit.toNanos(size);
    }
}
