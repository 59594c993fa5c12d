/*
 * Repeats a Runnable on the main thread with a fixed delay between runs. The static main-looper
 * handler posts the runner, and after each run the runner posts itself again, so the next run
 * starts one interval after the previous run ends. For example, schedule(1000, t, 0) runs t almost
 * at once, then about every 1000 ms plus however long t takes.
 */
package com.eltevia.util;

import android.os.Handler;
import android.os.Looper;

/** A task that runs on the main thread every interval until it is cancelled. */
public class ScheduledTask {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable runner;
    private boolean cancelled;

    private ScheduledTask(final long intervalMs, final Runnable task) {
        runner = new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    task.run();
                    // The second check lets a task cancel itself from inside run. At that point
                    // nothing is queued for cancel to remove, so only this check stops the runner
                    // from posting itself again.
                    if (!cancelled) {
                        handler.postDelayed(this, intervalMs);
                    }
                }
            }
        };
    }

    /** Runs the task first after the delay (always posted, never at once), then every interval. */
    public static ScheduledTask schedule(long intervalMs, Runnable task, long initialDelayMs) {
        ScheduledTask scheduled = new ScheduledTask(intervalMs, task);
        handler.postDelayed(scheduled.runner, initialDelayMs);
        return scheduled;
    }

    public void cancel() {
        cancelled = true;
        handler.removeCallbacks(runner);
    }
}
