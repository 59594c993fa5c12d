/*
 * Copies HSLog's debug state into Logger.logEnabled, so a release build turns off a log that
 * defaults to on.
 */
package com.bravoria.autopilot.inner;

import com.bravoria.autopilot.utils.Logger;
import com.tormerio.commons.utils.HSLog;

/** Sets the autopilot up once the app is created (the provider is created before it). */
public class AutopilotInitializer {

    /** The log is on in debug builds, until the app sets the debug config itself. */
    public static void initialize() {
        Logger.logEnabled = HSLog.isDebugging();
    }
}
