/*
 * Reads the debuggable bit from the installed application's flags, so the answer follows the built
 * package rather than a constant.
 */
package com.galmelin.instamessage.free.common;

import android.content.pm.ApplicationInfo;

import com.eltevia.app.BaseApplication;

public class AppEnvironment {
    /** True in a debuggable build. */
    public static boolean isDebugMode() {
        return (BaseApplication.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
