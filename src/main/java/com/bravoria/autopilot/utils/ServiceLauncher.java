/*
 * Each method wraps one Context call and catches only these two exceptions; anything else still
 * propagates to the caller.
 */
package com.bravoria.autopilot.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Starts and stops the autopilot's services. Since Android 8 the platform refuses to start a
 * service of an app in the background (IllegalStateException) and may deny it
 * (SecurityException): the refusal is logged (a platform condition, not a warning) and the app
 * goes on.
 */
public class ServiceLauncher {

    public static void startService(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (IllegalStateException | SecurityException e) {
            // Logged with info, not warning, so Logger.crashInDebug never turns a refusal into a
            // throw.
            Logger.info("service not started: " + e);
        }
    }

    public static void stopService(Context context, Intent intent) {
        try {
            context.stopService(intent);
        } catch (IllegalStateException | SecurityException e) {
            Logger.info("service not stopped: " + e);
        }
    }
}
