/*
 * Only writes a debug log line saying no extensions are installed, and sets nothing up.
 */
package com.tormerio.extension;

import com.tormerio.commons.utils.HSLog;

public class Extensions {
    public static void init() {
        // no extensions are installed in this build
        HSLog.d("Extensions", "no extensions are installed in this build");
    }
}
