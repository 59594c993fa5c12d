/*
 * Turns a push intent into one system notification, and a tap on it opens the app's launch screen
 * with the push's extras. All pushes share one notification id, so a new push replaces the one
 * shown.
 */
package com.galmelin.instamessage.free.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.galmelin.instamessage.free.R;
import com.galmelin.instamessage.free.messaging.notification.NotificationInitializer;

/**
 * Shows a push as a notification: the intent's "title" (the app's name when absent) and
 * "message" (a local push's own text when absent); a tap opens the app with the push's extras.
 */
public class PushNotifier {
    public static final int NOTIFICATION_ID = 100;

    public static void showNotification(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.app_name);
        }
        LocalPushManager.PushAction localPush = LocalPushManager.PushAction.of(intent.getStringExtra("action"));
        // A message carried by the push always wins. A known local push's text fills in only an
        // empty message; otherwise no text is shown.
        if (TextUtils.isEmpty(message) && localPush != null) {
            message = context.getString(localPush.textResId);
        }
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launch activity, nothing is shown.
        if (open == null) {
            return;
        }
        open.putExtras(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for all pushes, and its
        // extras are replaced by the latest push's.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // From Android O a notification needs a channel; older versions take none.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, NotificationInitializer.CHANNEL_ID) : new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.ic_notification).setContentTitle(title).setContentText(message)
                .setContentIntent(contentIntent).setAutoCancel(true);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
    }
}
