/*
 * Only writes a debug log line; init sets nothing up, so calling it has no other effect.
 */
package com.tormerio.instagram.core;

import com.tormerio.commons.utils.HSLog;

public class InstagramManager {
    public static void init() {
        // nothing to set up: Instagram sign-in is not part of this build
        HSLog.d("InstagramManager", "nothing to set up: Instagram sign-in is not part of this build");
    }
}
