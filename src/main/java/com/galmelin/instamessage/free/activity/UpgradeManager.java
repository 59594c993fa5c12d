/*
 * Holds one process-wide upgrading flag that callers set and read. It lives only in memory, so it
 * starts false each time the process starts.
 */
package com.galmelin.instamessage.free.activity;

/** Knows while the app is upgrading its data to a new version. */
public class UpgradeManager {
    private static final UpgradeManager instance = new UpgradeManager();
    private boolean upgrading;

    public static UpgradeManager getInstance() {
        return instance;
    }

    public boolean isUpgrading() {
        return upgrading;
    }

    public void setUpgrading(boolean upgrading) {
        this.upgrading = upgrading;
    }
}
