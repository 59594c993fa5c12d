/*
 * The chat start-up step, which only writes one debug log line.
 */
package com.galmelin.instamessage.free.chat.core;

import com.tormerio.commons.utils.HSLog;

public class ChatInitializer {
    public static void init() {
        // no chat module in this build
        HSLog.d("ChatInitializer", "no chat module in this build");
    }
}
