/*
 * Each level checks logEnabled and then formats the message; only warning can also throw, and it
 * does so even when the log is off.
 */
package com.bravoria.autopilot.utils;

import android.util.Log;

import com.tormerio.commons.utils.HSLog;

/**
 * The autopilot's own log, under the tag "AutoPilot", with flags of its own that the app sets
 * through the provider: {@code logEnabled} turns the log on, {@code jsonFormatEnabled} indents a
 * message that is a JSON object, and {@code crashInDebug} makes a warning throw in a debug build.
 */
public class Logger {
    public static final String TAG = "AutoPilot";

    public static boolean logEnabled = true;
    public static boolean jsonFormatEnabled = true;
    public static boolean crashInDebug = false;

    public static void debug(String msg) {
        if (logEnabled) {
            Log.d(TAG, format(msg));
        }
    }

    public static void info(String msg) {
        if (logEnabled) {
            Log.i(TAG, format(msg));
        }
    }

    public static void warning(String msg) {
        if (logEnabled) {
            Log.w(TAG, format(msg));
        }
        if (crashInDebug && HSLog.isDebugging()) {
            // The exception carries msg unformatted.
            throw new IllegalStateException(msg);
        }
    }

    private static String format(String msg) {
        // Only a message starting with "{" is tried, and text that then fails to parse is logged
        // as given; the indentation is two spaces.
        if (jsonFormatEnabled && msg != null && msg.startsWith("{")) {
            try {
                return new org.json.JSONObject(msg).toString(2);
            } catch (org.json.JSONException e) {
                return msg;
            }
        }
        return msg;
    }
}
