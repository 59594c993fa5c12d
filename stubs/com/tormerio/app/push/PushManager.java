package com.tormerio.app.push;

import android.content.Intent;

import com.tormerio.commons.notification.HSNotificationCenter;
import com.tormerio.commons.utils.HSBundle;

/**
 * Stand-in for the push service client. The real service hands the app a device token and push
 * messages; here whoever plays the service (a test, the start command) calls
 * {@link #onTokenReceived} and {@link #onMessageReceived}, and both are posted on the framework
 * bus as the real client posts them.
 */
public class PushManager {
    public static final String DEVICETOKEN_RECEIVED = "hs.app.push.DEVICETOKEN_RECEIVED";
    public static final String MSG_RECEIVED = "hs.app.push.MSG_RECEIVED";
    private static String deviceToken;

    public static String getDeviceToken() {
        return deviceToken;
    }

    public static void onTokenReceived(String token) {
        deviceToken = token;
        HSNotificationCenter.post(DEVICETOKEN_RECEIVED);
    }

    public static void onMessageReceived(Intent intent) {
        HSBundle bundle = new HSBundle();
        bundle.put("MSG_INTENT", intent);
        HSNotificationCenter.post(MSG_RECEIVED, bundle);
    }
}
