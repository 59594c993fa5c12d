/*
 * onCreate stores the application context, loads the config, registers the lifecycle tracker and
 * queues the creation post on the main looper. The tracker counts started activities and, on each
 * step from zero to one and from one to zero, calls onSessionEvent. That method informs Analytics,
 * then the event centre's observers on the calling thread, then the app's own receivers by
 * broadcast.
 */
package com.eltevia.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.eltevia.common.notification.NotificationCenter;
import com.tormerio.app.analytics.Analytics;
import com.tormerio.commons.config.HSConfig;
import com.tormerio.commons.notification.HSNotificationCenter;

import java.lang.ref.WeakReference;

/**
 * The framework's application: it holds the application context and the app's event centre,
 * loads the config file that {@link #getConfigFileName()} names, and tracks sessions. A session
 * starts when the first activity starts and ends when the last one stops; both are posted on the
 * event centre and sent as broadcasts to the app's own receivers. Once the app is created,
 * {@code HS_APPLICATION_CREATED} is posted on the framework bus.
 */
public class BaseApplication extends Application {
    public static final String SESSION_START = "hs.app.session.SESSION_START";
    public static final String SESSION_END = "hs.app.session.SESSION_END";

    public static final NotificationCenter notificationCenter = new NotificationCenter();
    /**
     * Null until onCreate runs; set once from getApplicationContext.
     */
    private static Context context;
    /**
     * Weak so a finished activity can still be collected; it is set on resume and not cleared on
     * pause, so it may name a screen no longer in front.
     */
    private static WeakReference<Activity> topActivity = new WeakReference<>(null);
    private int startedActivities = 0;

    public static Context getContext() {
        return context;
    }

    /** The screen that was resumed last, the one in front. */
    public static Activity getTopActivity() {
        return topActivity.get();
    }

    /**
     * Called from super.onCreate, so an override can't rely on state the subclass's onCreate sets
     * after calling super.
     */
    protected String getConfigFileName() {
        return "config.ya";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        HSConfig.load(this, getConfigFileName());
        registerActivityLifecycleCallbacks(new SessionTracker());
        // Posted rather than sent now, so it runs after the whole of onCreate, including a
        // subclass's code after super.onCreate().
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                HSNotificationCenter.post("HS_APPLICATION_CREATED");
            }
        });
    }

    private void onSessionEvent(String name) {
        if (SESSION_START.equals(name)) {
            Analytics.onSessionStart();
        } else {
            Analytics.onSessionEnd();
        }
        notificationCenter.post(name);
        // setPackage limits the broadcast to this app's receivers.
        sendBroadcast(new Intent(name).setPackage(getPackageName()));
    }

    private class SessionTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            // Example: A starts (0 to 1, session start), B starts (2), A stops (1), B stops (1 to
            // 0, session end).
            if (startedActivities++ == 0) {
                onSessionEvent(SESSION_START);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (--startedActivities == 0) {
                onSessionEvent(SESSION_END);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            topActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
