/*
 * The start-up step for optional modules, which only writes one debug log line.
 */
package com.galmelin.instamessage.free.data;

import com.tormerio.commons.utils.HSLog;

public class ModuleInitializer {
    public static void init() {
        // no optional modules in this build
        HSLog.d("ModuleInitializer", "no optional modules in this build");
    }
}
