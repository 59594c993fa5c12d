/*
 * The friend start-up step, which sets nothing up and only writes one debug log line.
 */
package com.galmelin.instamessage.free.friend;

import com.tormerio.commons.utils.HSLog;

public class FriendInitializer {
    public static void init() {
        // no friend store in this build
        HSLog.d("FriendInitializer", "no friend store in this build");
    }
}
