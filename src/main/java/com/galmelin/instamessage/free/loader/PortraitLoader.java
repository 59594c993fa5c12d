/*
 * Serves as an image view's request. start queues a backend fetch on a background thread, then
 * moves to the main thread to store the portrait URL and tell the callback. The volatile canceled
 * flag is checked only in that main-thread step. A cancel that arrives after the fetch but before
 * that step still prevents both the save and the callback.
 */
package com.galmelin.instamessage.free.loader;

import com.eltevia.ui.view.IMImageView;
import com.galmelin.instamessage.free.data.BackendClient;
import com.galmelin.instamessage.free.model.AppStatus;
import com.galmelin.instamessage.free.model.UserInfo;
import com.galmelin.instamessage.free.util.ThreadUtils;
import com.tormerio.commons.utils.AppError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Fetches a user's record from the backend (GET profile?uid=) and keeps its portrait URL in the
 * user's {@link AppStatus}, then tells the callback, on the main thread. A cancelled loader tells
 * nothing.
 */
public class PortraitLoader implements IMImageView.Request {
    public interface LoadCallback {
        void onSuccess();

        void onFailure(AppError error);
    }

    private final UserInfo user;
    /**
     * May stay null, in which case the loader saves the URL without telling anyone.
     */
    private LoadCallback callback;
    private volatile boolean canceled;

    public PortraitLoader(UserInfo user) {
        this.user = user;
    }

    /**
     * A callback set after start still gets the answer, as long as it is set before the
     * main-thread step runs.
     */
    public void setCallback(LoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void start() {
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                JSONObject record = null;
                AppError error = null;
                try {
                    // user must be non-null, and its uid is URL-encoded into the query. Any HTTP,
                    // I/O or JSON failure becomes an AppError with code -1 and the exception's
                    // message.
                    record = new JSONObject(BackendClient.get("profile?uid=" + URLEncoder.encode(user.getUid(), "UTF-8")));
                } catch (IOException | JSONException e) {
                    error = new AppError(-1, e.getMessage());
                }
                final JSONObject result = record;
                final AppError failure = error;
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Saves only on success. The AppStatus is created, written and released in
                        // one go, so the loader keeps no reference to it, and a missing "ptrt" key
                        // is stored as an empty string.
                        if (!canceled && result != null) {
                            AppStatus status = new AppStatus(user);
                            status.setPortraitUrl(result.optString("ptrt"));
                            status.save();
                            status.release();
                        }
                        // result is set exactly when no exception was caught. Each start that is
                        // not cancelled therefore calls exactly one of onSuccess and onFailure.
                        if (!canceled && callback != null) {
                            if (result != null) {
                                callback.onSuccess();
                            } else {
                                callback.onFailure(failure);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void cancel() {
        // Only raises the flag. The background fetch still runs to completion and is not
        // interrupted.
        canceled = true;
    }
}
