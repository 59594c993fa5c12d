/*
 * Packs an event into a Bundle and delivers it by ContentResolver.call to the provider component,
 * looking up that component's authority in the package manager on every call. Both public methods
 * share the extras key for the event name and differ only in the method string. Delivery fails
 * quietly: a missing provider or an unknown authority is logged as a warning and the event is
 * dropped.
 */
package com.bravoria.autopilot;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.eltevia.app.BaseApplication;
import com.tormerio.commons.utils.HSLog;

/**
 * The app's client of the autopilot: each event is handed to the autopilot provider, whose
 * authority is the one the manifest gives it.
 */
public class AutopilotEvents {
    private static final String PROVIDER = "com.bravoria.autopilot.inner.AutopilotProvider";

    /** Logs an event of an A/B-test topic. */
    public static void logTopicEvent(String topicId, String eventName) {
        Bundle extras = new Bundle();
        extras.putString("EXTRA_KEY_TOPIC_ID", topicId);
        extras.putString("EXTRA_KEY_EVENT_NAME", eventName);
        call("CALL_LOG_TOPIC_EVENT", extras);
    }

    /** Logs an app event. */
    public static void logEvent(String eventName) {
        Bundle extras = new Bundle();
        extras.putString("EXTRA_KEY_EVENT_NAME", eventName);
        call("CALL_LOG_APP_EVENT", extras);
    }

    private static void call(String method, Bundle extras) {
        Context context = BaseApplication.getContext();
        try {
            // getProviderInfo throws NameNotFoundException when the manifest declares no such
            // component.
            String authority = context.getPackageManager().getProviderInfo(new ComponentName(context, PROVIDER), 0).authority;
            context.getContentResolver().call(Uri.parse("content://" + authority), method, null, extras);
        } catch (PackageManager.NameNotFoundException | IllegalArgumentException e) {
            HSLog.w("autopilot event not logged: " + e);
        }
    }
}
