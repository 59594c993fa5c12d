/*
 * Hands each server push intent straight to PushNotifier. A null intent is dropped, and no
 * notification is shown for it.
 */
package com.galmelin.instamessage.free.service;

import android.content.Context;
import android.content.Intent;

import com.galmelin.instamessage.free.push.PushNotifier;

public class PushMessageHandler {
    /** A push message from the server is shown to the user as a notification. */
    public static void handleMessage(Context context, Intent intent) {
        if (intent != null) {
            PushNotifier.showNotification(context, intent);
        }
    }
}
