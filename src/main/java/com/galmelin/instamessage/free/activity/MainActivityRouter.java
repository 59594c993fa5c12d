/*
 * Starts the main screen from the application context, outside any activity.
 */
package com.galmelin.instamessage.free.activity;

import android.content.Context;
import android.content.Intent;

import com.eltevia.app.BaseApplication;

public class MainActivityRouter {
    /** Opens the main screen, with or without its toolbar. */
    public static void startMainActivity(boolean hideToolbar) {
        Context context = BaseApplication.getContext();
        // FLAG_ACTIVITY_NEW_TASK is required when starting from a non-activity context.
        // FLAG_ACTIVITY_CLEAR_TOP finishes any screens above an existing main screen instead of
        // stacking a second one.
        context.startActivity(new Intent(context, LikeNotMainActivity.class)
                .putExtra("intent_para_hide_toolbar", hideToolbar)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}
