/*
 * Reads the stored access token on each call, giving an empty string until one has been written
 * under PREF_TOKEN.
 */
package com.galmelin.instamessage.free.data;

import com.galmelin.instamessage.free.activity.IMApplication;

/** The user's Instagram access token, kept in the app's preferences once the user connects. */
public class UserTokenHelper {
    public static final String PREF_TOKEN = "user_access_token";

    public static String getToken() {
        return IMApplication.getPreferences().getString(PREF_TOKEN, "");
    }
}
