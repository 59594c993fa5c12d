/*
 * Opens LockScreenActivity in a new task when a broadcast carries the "launch_activity" extra
 * "screen_off" and four lock-screen checks pass.
 */
package com.galmelin.instamessage.free.alive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmelin.instamessage.free.config.LockScreenConfig;
import com.galmelin.instamessage.free.data.AppStatus;
import com.galmelin.instamessage.free.data.LockScreenPrefs;
import com.galmelin.instamessage.free.lockscreen.LockScreenActivity;
import com.tormerio.commons.utils.HSLog;

public class InnerAliveReceiver extends BroadcastReceiver {
    private static final String TAG = InnerAliveReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        HSLog.d(TAG , "onReceive" + intent);
        String launchActivity = intent.getStringExtra("launch_activity");

        if ("screen_off" .equals(launchActivity)) {
            long lastShowTime = LockScreenPrefs.getLastLockScreenShowTime();
            int interval = LockScreenConfig.getShowIntervalMillis();
            // All four checks must pass. For example, with a last show at 1,000 ms and an interval
            // of 500 ms, the screen opens only once the current time is past 1,500 ms.
            if (LockScreenConfig.isLockScreenEnabled() && AppStatus.isLockScreenAllowed() && (lastShowTime + interval < System.currentTimeMillis()) && LockScreenPrefs.isLockScreenAvailable()) {
                // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an Activity
                // and so cannot start one into an existing task.
                context.startActivity(new Intent(context, LockScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }
}
