/*
 * Debounces clicks across the whole app with one shared timestamp, so a click within 500 ms of the
 * previous call reports true.
 */
package com.eltevia.common.utils;

import android.os.SystemClock;

/** Tells a click that comes too soon after the one before, so that it can be ignored. */
public class ClickUtils {
    private static final long MIN_INTERVAL_MS = 500;
    private static long lastClickTime;

    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // Every call moves the timestamp, even a fast one; calls at 1000, 1300 and 1900 ms give
        // false, true, false.
        boolean fast = lastClickTime > 0 && now - lastClickTime < MIN_INTERVAL_MS;
        lastClickTime = now;
        return fast;
    }
}
