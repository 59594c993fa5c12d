/*
 * The contact start-up step, which sets nothing up and only writes one debug log line.
 */
package com.galmelin.instamessage.free.data.contact;

import com.tormerio.commons.utils.HSLog;

public class ContactDataInitializer {
    public static void init() {
        // no contact store in this build
        HSLog.d("ContactDataInitializer", "no contact store in this build");
    }
}
