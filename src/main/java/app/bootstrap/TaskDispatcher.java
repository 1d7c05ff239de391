/*
 * A process-wide singleton that owns one HandlerThread and runs every task on it in queue order,
 * so tasks never overlap one another. Each run logs the task's a() label and then calls b().
 */
package app.bootstrap;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.xiaomi.push.service.p_2;

import logging.Logger;

/**
 * Runs tasks on its own thread, once or periodically. Delays and periods are in seconds.
 */
public final class TaskDispatcher {
    private static TaskDispatcher instance;

    public final Handler handler;

    private TaskDispatcher() {
        HandlerThread thread = new HandlerThread("TaskDispatcher");
        thread.start();
        this.handler = new Handler(thread.getLooper());
    }

    /**
     * Synchronized, so two threads calling first cannot create two dispatchers and two threads.
     */
    public static synchronized TaskDispatcher getInstance(Context context) {
        if (instance == null) {
            instance = new TaskDispatcher();
        }
        return instance;
    }

    public void post(p_2 task, int delay) {
        // Seconds are turned into milliseconds; for example, delay 5 waits 5000 ms.
        handler.postDelayed(() -> run(task), delay * 1000L);
    }

    public void schedule(p_2 task, int delay) {
        post(task, delay);
    }

    public void schedulePeriodic(p_2 task, int period, int delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The next run is queued before this one executes, so runs are period seconds
                // apart, start to start. For example, delay 10 and period 60 give runs at 10 s, 70
                // s and 130 s.
                handler.postDelayed(this, period * 1000L);
                TaskDispatcher.run(task);
            }
        }, delay * 1000L);
    }

    private static void run(p_2 task) {
        Logger.d("run task: " + task.a());
        task.b();
    }
}
