/*
 * Reports connectivity through the application context's ConnectivityManager, so callers need no
 * screen.
 */
package com.eltevia.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.eltevia.app.BaseApplication;

public class DeviceUtils {
    /** True when the device has a connected network. */
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no default network, and that counts as
        // unavailable.
        return info != null && info.isConnected();
    }
}
