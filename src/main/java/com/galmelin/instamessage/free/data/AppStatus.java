/*
 * Gates the lock screen on sign-in, which LoginManager decides by whether a stored uid token is
 * non-empty.
 */
package com.galmelin.instamessage.free.data;

/** The app's state that its parts ask about. */
public class AppStatus {
    /** The lock screen is for a signed-in user: it lists the users near them. */
    public static boolean isLockScreenAllowed() {
        return LoginManager.isLoggedIn();
    }
}
