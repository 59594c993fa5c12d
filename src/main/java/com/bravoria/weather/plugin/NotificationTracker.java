/*
 * An eagerly built, stateless singleton: events go straight to Analytics, the icon is a fixed
 * drawable, and the placement name is read anew from the config on every call.
 */
package com.bravoria.weather.plugin;

import android.content.Context;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.commons.config.HSConfig;

/**
 * Tracks the weather notification (each weather query and each click, as events) and names what
 * the card shows of the app: its icon and its ad placement (config Weather/AdPlacement).
 */
public class NotificationTracker {
    private static final NotificationTracker instance = new NotificationTracker();

    public static NotificationTracker getInstance() {
        return instance;
    }

    public void trackQuery(Context context) {
        Analytics.logEvent("WeatherNotification_Query");
    }

    /**
     * Static, unlike trackQuery, so it can be called without getInstance.
     */
    public static void trackNotificationClicked(Context context) {
        Analytics.logEvent("WeatherNotification_Clicked");
    }

    public int getIconRes() {
        return R.drawable.ic_notification;
    }

    public String getPlacementName() {
        return HSConfig.getString("", "Weather", "AdPlacement");
    }
}
