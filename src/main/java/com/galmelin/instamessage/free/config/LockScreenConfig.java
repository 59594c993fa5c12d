/*
 * Each getter reads one LockScreen key from the remote config on every call and falls back to a
 * fixed default when the key is absent. Nothing is cached, so values follow the latest config.
 */
package com.galmelin.instamessage.free.config;

import com.tormerio.commons.config.HSConfig;

/** The lock screen's settings in the app's config (LockScreen/...). */
public class LockScreenConfig {
    public static boolean isLockScreenEnabled() {
        return HSConfig.getBoolean(false, "LockScreen", "Enable");
    }

    /** The least time between two shows of the lock screen. */
    public static int getShowIntervalMillis() {
        // The config holds seconds and this returns milliseconds. The default of 300 gives 300000,
        // a five-minute gap.
        return HSConfig.getInteger(300, "LockScreen", "ShowIntervalSeconds") * 1000;
    }

    /** The look: 0 purple, 1 blue, 2 with the recently online row at the bottom. */
    public static int getColorType() {
        // Values outside 0 to 2 are returned unchanged, so callers have to handle them.
        return HSConfig.getInteger(0, "LockScreen", "ColorType");
    }

    /** How many users the recently online row shows at most. */
    public static int getRecentOnlineCount() {
        return HSConfig.getInteger(8, "LockScreen", "RecentOnlineCount");
    }

    /** The background of the activate page. */
    public static int getBackgroundIndex() {
        return HSConfig.getInteger(0, "LockScreen", "BackgroundIndex");
    }

    /** Whether a right fling closes the album ad page. */
    public static boolean isAdAlbumGestureBackOpen() {
        return HSConfig.getBoolean(false, "LockScreen", "AdAlbumGestureBackOpen");
    }
}
