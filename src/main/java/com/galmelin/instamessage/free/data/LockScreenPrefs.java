/*
 * Wraps the app's shared preferences under fixed lock_screen_ keys. It stores when the lock screen
 * and the activate page were last shown, the activated and switch flags, the time until which the
 * recently online row is hidden, and a per-day count of activate page shows. Getters return 0 or
 * false for a key that was never written. Setters use apply, which writes to disk in the
 * background while later reads in the same process already see the new value.
 */
package com.galmelin.instamessage.free.data;

import android.content.SharedPreferences;

import com.galmelin.instamessage.free.activity.IMApplication;

/** What the device keeps of the lock screen, in the app's preferences. */
public class LockScreenPrefs {
    private static final String LAST_SHOW_TIME = "lock_screen_last_show_time";
    private static final String ACTIVATED = "lock_screen_activated";
    private static final String SWITCH_ON = "lock_screen_switch_on";
    private static final String RECENT_ONLINE_HIDDEN_UNTIL = "lock_screen_recent_online_hidden_until";
    private static final String LAST_ACTIVATE_PAGE_SHOW_TIME = "lock_screen_last_activate_page_show_time";
    private static final String ACTIVATE_PAGE_DAILY_SHOW_COUNT = "lock_screen_activate_page_daily_show_count";

    private static SharedPreferences prefs() {
        return IMApplication.getPreferences();
    }

    /**
     * 0 when no show time has been stored yet.
     */
    public static long getLastLockScreenShowTime() {
        return prefs().getLong(LAST_SHOW_TIME, 0);
    }

    public static void setLastShowTime(long time) {
        prefs().edit().putLong(LAST_SHOW_TIME, time).apply();
    }

    /** The lock screen may show once the user activated it and while its switch is on. */
    public static boolean isLockScreenAvailable() {
        // Both flags default to false, so a fresh install reports the lock screen as unavailable
        // until both setters have stored true.
        return prefs().getBoolean(ACTIVATED, false) && prefs().getBoolean(SWITCH_ON, false);
    }

    public static void setLockScreenActivated(boolean activated) {
        prefs().edit().putBoolean(ACTIVATED, activated).apply();
    }

    public static void setLockScreenSwitchOn(boolean on) {
        prefs().edit().putBoolean(SWITCH_ON, on).apply();
    }

    public static long getRecentOnlineHiddenUntil() {
        return prefs().getLong(RECENT_ONLINE_HIDDEN_UNTIL, 0);
    }

    public static void setRecentOnlineHiddenUntil(long time) {
        prefs().edit().putLong(RECENT_ONLINE_HIDDEN_UNTIL, time).apply();
    }

    public static long getLastActivatePageShowTime() {
        return prefs().getLong(LAST_ACTIVATE_PAGE_SHOW_TIME, 0);
    }

    public static void setLastActivatePageShowTime(long time) {
        prefs().edit().putLong(LAST_ACTIVATE_PAGE_SHOW_TIME, time).apply();
    }

    public static int getActivatePageDailyShowCount() {
        return prefs().getInt(ACTIVATE_PAGE_DAILY_SHOW_COUNT, 0);
    }

    public static void setActivatePageDailyShowCount(int count) {
        // Only stores the number. Nothing in this class resets the count when a new day begins.
        prefs().edit().putInt(ACTIVATE_PAGE_DAILY_SHOW_COUNT, count).apply();
    }
}
