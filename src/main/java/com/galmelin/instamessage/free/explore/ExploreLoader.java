/*
 * Runs a nearby-users query in two hops. A background thread finds the newest last-known location,
 * calls the backend and parses the JSON list. The main thread then clears the loading flag, turns
 * each entry into a saved AppStatus, and hands either the list or an AppError to the callback.
 * Each loader tracks its work with a single loading flag.
 */
package com.galmelin.instamessage.free.explore;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.eltevia.app.BaseApplication;
import com.galmelin.instamessage.free.data.BackendClient;
import com.galmelin.instamessage.free.explore.filter.ExploreFilter;
import com.galmelin.instamessage.free.model.AppStatus;
import com.galmelin.instamessage.free.model.UserInfo;
import com.galmelin.instamessage.free.util.ThreadUtils;
import com.tormerio.commons.utils.AppError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the users near a user from the backend (GET users/nearby), at the device's last known
 * location, and keeps each one's portrait URL in its {@link AppStatus}. Answers on the main
 * thread; without a location it fails with a message naming the missing "lctn_lo=".
 */
public class ExploreLoader {
    public interface LoadCallback {
        void onLoaded(List<AppStatus> statusList);

        void onFailed(AppError error);
    }

    /**
     * The codes the callback can see. ERROR_LOCATION means no enabled provider has a last fix.
     * ERROR_REQUEST means the HTTP call or its JSON failed, and it carries the exception's
     * message.
     */
    public static final int ERROR_LOCATION = 1;
    public static final int ERROR_REQUEST = 2;
    private boolean loading;

    public boolean isLoading() {
        return loading;
    }

    public void load(final UserInfo user, ExploreFilter filter, final int count, final LoadCallback callback) {
        // Set on the caller's thread before the work is queued and cleared on the main thread just
        // before the callback. isLoading therefore stays true for the whole round trip, failures
        // included.
        loading = true;
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                final List<JSONObject> users = new ArrayList<>();
                AppError error = null;
                Location location = getLastKnownLocation();
                if (location == null) {
                    error = new AppError(ERROR_LOCATION, "No location for lctn_la= and lctn_lo=");
                } else {
                    try {
                        // For example, uid "a b", count 20 and a fix at 1.5, 2.5 give
                        // users/nearby?uid=a+b&count=20&lctn_la=1.5&lctn_lo=2.5, and a null user
                        // sends an empty uid. The answer must be an object holding a "users"
                        // array, or a JSONException follows.
                        JSONArray list = new JSONObject(BackendClient.get("users/nearby?uid=" + URLEncoder.encode(user == null ? "" : user.getUid(), "UTF-8")
                                + "&count=" + count + "&lctn_la=" + location.getLatitude() + "&lctn_lo=" + location.getLongitude())).getJSONArray("users");
                        for (int i = 0; i < list.length(); i++) {
                            users.add(list.getJSONObject(i));
                        }
                    } catch (IOException | JSONException e) {
                        // If parsing fails partway, the entries already added stay in users but
                        // are never used, because a set error sends the callback down the failure
                        // path.
                        error = new AppError(ERROR_REQUEST, e.getMessage());
                    }
                }
                // A final copy, so the main-thread runnable can capture the outcome.
                final AppError failure = error;
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        if (failure != null) {
                            callback.onFailed(failure);
                            return;
                        }
                        List<AppStatus> statusList = new ArrayList<>();
                        for (JSONObject json : users) {
                            // The model objects are built and saved on the main thread. optString
                            // turns a missing uid or ptrt into an empty string, and the list keeps
                            // the backend's order.
                            AppStatus status = new AppStatus(new UserInfo(json.optString("uid")));
                            status.setPortraitUrl(json.optString("ptrt"));
                            status.save();
                            statusList.add(status);
                        }
                        callback.onLoaded(statusList);
                    }
                });
            }
        });
    }

    private static Location getLastKnownLocation() {
        LocationManager manager = (LocationManager) BaseApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            // Keeps the fix with the latest timestamp among the enabled providers. A GPS fix at
            // time 1000 and a network fix at 2000 yield the network one, and the result is null
            // when no provider has a fix.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
