/*
 * The explore start-up step. With nothing to prepare ahead of time, it only writes one debug log
 * line.
 */
package com.galmelin.instamessage.free.explore;

import com.tormerio.commons.utils.HSLog;

public class ExploreInitializer {
    public static void init() {
        // nothing to set up: explore loads from the backend on demand
        HSLog.d("ExploreInitializer", "nothing to set up: explore loads from the backend on demand");
    }
}
