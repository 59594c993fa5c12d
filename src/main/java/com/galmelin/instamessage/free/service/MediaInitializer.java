/*
 * Gives start-up an init call that only writes one debug line and sets nothing up.
 */
package com.galmelin.instamessage.free.service;

import com.tormerio.commons.utils.HSLog;

public class MediaInitializer {
    public static void init() {
        // no media store in this build
        HSLog.d("MediaInitializer", "no media store in this build");
    }
}
