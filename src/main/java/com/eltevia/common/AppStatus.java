/*
 * One static flag, false until setBackgroundLaunch is called; it lives in memory only, so a new
 * process starts with false.
 */
package com.eltevia.common;

/** How the app was launched this time. */
public class AppStatus {
    private static boolean backgroundLaunch;

    /** True when the app was started in the background, not by the user. */
    public static boolean isBackgroundLaunch() {
        return backgroundLaunch;
    }

    public static void setBackgroundLaunch(boolean background) {
        backgroundLaunch = background;
    }
}
