/*
 * Maps the three actions that the weather notification broadcasts onto NotificationHelper
 * callbacks, and also reports clicks to NotificationTracker.
 */
package com.bravoria.weather.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Comparing from the literal side means an intent with no action does not throw, and any
        // action that matches none of the three is ignored.
        if ("weather_notification_cancelled".equals(action)) {
            NotificationHelper.onNotificationCancelled(context);
        } else if ("weather_notification_clicked".equals(action)) {
            NotificationHelper.onNotificationClicked(context);
            NotificationTracker.trackNotificationClicked(context);
        } else if ("weather_notification_showed".equals(action)) {
            NotificationHelper.onNotificationShowed(context);
        }
    }
}
