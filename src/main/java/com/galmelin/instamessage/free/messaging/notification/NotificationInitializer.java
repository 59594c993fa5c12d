/*
 * Registers the app's one messages notification channel at start-up, with a localized name and
 * default importance.
 */
package com.galmelin.instamessage.free.messaging.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.eltevia.app.BaseApplication;
import com.galmelin.instamessage.free.R;

public class NotificationInitializer {
    /** The channel that the app's messages and pushes are posted to. */
    public static final String CHANNEL_ID = "messages";

    public static void init() {
        // Notification channels exist only from Android 8.0 (API 26) onward, so older versions
        // skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Context context = BaseApplication.getContext();
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Repeating this with the same channel id on later starts does not create a second
            // channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.notification_channel_messages), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
