/*
 * Static hooks with no state: the card's lifecycle and clicks become analytics events, except
 * pause and destroy, which only write a debug line. Click fields are sent as given, and a forecast
 * position as text, so position 2 is sent as "2".
 */
package com.bravoria.weather.plugin;

import android.content.Context;
import android.content.Intent;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.commons.utils.HSLog;

/**
 * Reports what the user does with the weather notification and the weather card as events, and
 * opens the card when the notification is clicked.
 */
public class NotificationHelper {
    private static final String TAG = "WeatherCard";

    public static void onResume() {
        Analytics.logEvent("WeatherCard_Shown");
    }

    public static void onPause() {
        HSLog.d(TAG, "paused");
    }

    public static void onDestroy() {
        HSLog.d(TAG, "destroyed");
    }

    public static void logClick(String field) {
        Analytics.logEvent("WeatherCard_Clicked", "Field", field);
    }

    public static void logForecastClick(int position, String field) {
        Analytics.logEvent("WeatherCard_Forecast_Clicked", "Position", String.valueOf(position), "Field", field);
    }

    public static void logClose(String by) {
        Analytics.logEvent("WeatherCard_Closed", "By", by);
    }

    public static void onNotificationShowed(Context context) {
        Analytics.logEvent("WeatherNotification_Showed");
    }

    public static void onNotificationCancelled(Context context) {
        Analytics.logEvent("WeatherNotification_Cancelled");
    }

    public static void onNotificationClicked(Context context) {
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that isn't
        // an activity; the flag lets any context be passed here.
        context.startActivity(new Intent(context, AcbWeatherActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
