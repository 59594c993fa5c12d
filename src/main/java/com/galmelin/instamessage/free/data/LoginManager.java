/*
 * Reads the signed-in user's uid, uid token and session id from the app's preferences, each giving
 * an empty string when unset. Sign-in state rests on the token alone, so a stored uid without a
 * token still counts as logged out.
 */
package com.galmelin.instamessage.free.data;

import android.text.TextUtils;

import com.galmelin.instamessage.free.activity.IMApplication;

/** The logged-in user's credentials, kept in the app's preferences by the sign-in flow. */
public class LoginManager {
    /**
     * Public keys: whatever writes the credentials must use these same names for the getters to
     * find them.
     */
    public static final String PREF_UID = "login_uid";
    public static final String PREF_UID_TOKEN = "login_uid_token";
    public static final String PREF_SESSION_ID = "login_session_id";

    public static String getUid() {
        return IMApplication.getPreferences().getString(PREF_UID, "");
    }

    public static String getUidToken() {
        return IMApplication.getPreferences().getString(PREF_UID_TOKEN, "");
    }

    public static String getSessionId() {
        return IMApplication.getPreferences().getString(PREF_SESSION_ID, "");
    }

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(getUidToken());
    }
}
