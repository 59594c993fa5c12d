/*
 * Reads the display size in pixels from the context's resources. Their metrics follow the current
 * configuration, so width and height swap on rotation.
 */
package com.galmelin.instamessage.free.util;

import android.content.Context;

/** The screen's size in pixels. */
public class ScreenMetrics {
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
