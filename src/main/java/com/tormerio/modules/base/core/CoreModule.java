/*
 * Only writes a debug log line; start launches no service and changes no state.
 */
package com.tormerio.modules.base.core;

import com.tormerio.commons.utils.HSLog;

public class CoreModule {
    public static void start() {
        // no core module services in this build
        HSLog.d("CoreModule", "no core module services in this build");
    }
}
