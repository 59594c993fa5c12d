/*
 * Sends tasks either to the shared TaskExecutor or to a Handler on the main looper. A task for the
 * main thread always runs later, even when it is posted from that thread.
 */
package com.galmelin.instamessage.free.util;

import android.os.Handler;
import android.os.Looper;

import com.galmelin.instamessage.free.activity.TaskExecutor;

/** Runs work off the main thread (on the app's task executor) or back on it. */
public class ThreadUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runOnBackgroundThread(Runnable task) {
        TaskExecutor.getInstance().execute(task);
    }

    public static void runOnMainThread(Runnable task) {
        mainHandler.post(task);
    }
}
