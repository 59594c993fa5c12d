/*
 * The location start-up step. It registers no listeners and only writes one debug log line.
 */
package com.galmelin.instamessage.free.location;

import com.tormerio.commons.utils.HSLog;

public class LocationInitializer {
    public static void init() {
        // nothing to set up: the last known location is read when it is asked for
        HSLog.d("LocationInitializer", "nothing to set up: the last known location is read when it is asked for");
    }
}
