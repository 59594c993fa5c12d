/*
 * Offers a refresh hook that only writes a debug line, so a caller needs nothing more from it.
 */
package com.galmelin.instamessage.free.promote;

import com.tormerio.commons.utils.HSLog;

public class PromoteManager {
    /** Re-reads the promotions after a config change. */
    public static void refresh() {
        // No promotion screen is in this build, so there is nothing to re-read.
        HSLog.d("PromoteManager", "refresh: no promotions in this build");
    }
}
