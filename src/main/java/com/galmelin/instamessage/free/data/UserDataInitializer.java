/*
 * The user data start-up step. It has no state to prepare and only writes one debug log line.
 */
package com.galmelin.instamessage.free.data;

import com.tormerio.commons.utils.HSLog;

public class UserDataInitializer {
    public static void init() {
        // nothing to set up: the current user's data is read from the preferences when it is asked for
        HSLog.d("UserDataInitializer", "nothing to set up: the current user's data is read from the preferences when it is asked for");
    }
}
