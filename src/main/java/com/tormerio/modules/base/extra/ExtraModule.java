/*
 * Only writes a debug log line; init loads no module and changes no state.
 */
package com.tormerio.modules.base.extra;

import com.tormerio.commons.utils.HSLog;

public class ExtraModule {
    public static void init() {
        // no extra modules in this build
        HSLog.d("ExtraModule", "no extra modules in this build");
    }
}
