/*
 * Wraps a user id as a value object that equals and hashes like another only by its id, and builds
 * the logged-in user from the id that LoginManager gives.
 */
package com.galmelin.instamessage.free.model;

import android.text.TextUtils;

import com.galmelin.instamessage.free.data.LoginManager;

/** A user of the service, known by its user id. */
public class UserInfo {
    private final String uid;

    public UserInfo(String uid) {
        this.uid = uid;
    }

    /** The logged-in user, or null when nobody is logged in. */
    public static UserInfo getCurrent() {
        String uid = LoginManager.getUid();
        // A null or empty id counts as no login, so callers must be ready for a null user.
        return TextUtils.isEmpty(uid) ? null : new UserInfo(uid);
    }

    public String getUid() {
        return uid;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UserInfo && TextUtils.equals(uid, ((UserInfo) o).uid);
    }

    @Override
    public int hashCode() {
        return uid == null ? 0 : uid.hashCode();
    }

    @Override
    public String toString() {
        return "UserInfo(" + uid + ")";
    }
}
