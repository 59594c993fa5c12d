/*
 * Passes each call straight to android.util.Log at the matching level, using the fixed tag in the
 * one-argument forms. isDebugging reads the debuggable flag from the running app's info.
 */
package com.tormerio.commons.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.eltevia.app.BaseApplication;

/**
 * The framework's one logger: every message goes to the Android log, under the caller's tag or
 * "HSLog".
 */
public class HSLog {
    private static final String TAG = "HSLog";

    /** True in a debuggable build. */
    public static boolean isDebugging() {
        Context context = BaseApplication.getContext();
        // Before the application context exists, this gives false.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Only d and i take a caller's tag; v, w and e always log under "HSLog".
     */
    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
