/*
 * Wraps a DataObject stored under the key "user/" followed by the uid, and exposes named text
 * fields through getValue and setValue. Every instance built for the same uid uses the same key.
 * That lets a loader create one, set the portrait URL, save it and drop it.
 */
package com.galmelin.instamessage.free.model;

import com.eltevia.data.store.DataObject;

/**
 * What the app keeps of a user on the device: the status, interest and bio texts, and the
 * portrait's URL ("ptrt"), small URL ("ptrt_s") and downloaded file ("ptrt_path").
 */
public class AppStatus extends DataObject {
    private final UserInfo userInfo;

    public AppStatus(UserInfo userInfo) {
        // The uid is read while building the key, so a null userInfo throws before any field is
        // set. A uid of "42" gives the key user/42.
        super("user/" + userInfo.getUid());
        this.userInfo = userInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public boolean isSelf() {
        // Decided by UserInfo.equals against the current user.
        return userInfo.equals(UserInfo.getCurrent());
    }

    public String getStatus() {
        return getValue("status");
    }

    public void setStatus(String status) {
        setValue("status", status);
    }

    public String getInterest() {
        return getValue("interest");
    }

    public void setInterest(String interest) {
        setValue("interest", interest);
    }

    public String getBio() {
        return getValue("bio");
    }

    public void setBio(String bio) {
        setValue("bio", bio);
    }

    public String getPortraitUrl() {
        return getValue("ptrt");
    }

    public void setPortraitUrl(String url) {
        setValue("ptrt", url);
    }

    public String getPortraitPath() {
        // Read-only here, since this class offers no setter for the path.
        return getValue("ptrt_path");
    }
}
