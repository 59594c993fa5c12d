/*
 * Holds one process-wide executor, created with the class. Tasks run in the order they were
 * submitted, and nothing in this class ever shuts the executor down.
 */
package com.galmelin.instamessage.free.activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the app's background tasks one after another on a single worker thread. */
public class TaskExecutor {
    private static final TaskExecutor instance = new TaskExecutor();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static TaskExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
