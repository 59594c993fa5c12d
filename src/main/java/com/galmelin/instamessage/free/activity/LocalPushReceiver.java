/*
 * Handles a local-push broadcast by showing its notification, unless the app was launched in the
 * background, the "action" extra is empty or an upgrade is in progress. Before showing, it logs an
 * analytics event for the repeat-photo and check-in actions. The repeat-photo action also needs a
 * network connection. After a notification is shown, it stores in preferences how many whole days
 * have passed since midnight of the day local push was set up.
 */
package com.galmelin.instamessage.free.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tormerio.app.analytics.Analytics;
import com.galmelin.instamessage.free.push.LocalPushManager.PushAction;
import com.galmelin.instamessage.free.push.PushNotifier;
import com.tormerio.commons.utils.HSLog;
import com.eltevia.common.AppStatus;
import com.eltevia.common.utils.DeviceUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class LocalPushReceiver extends BroadcastReceiver {
    public LocalPushReceiver() {
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        HSLog.d("LocalPush", "NearbyPhoto");
        // 特定启动状态下不处理本地push
        if (AppStatus.isBackgroundLaunch()) {
            return;
        }
        String action = intent.getStringExtra("action");
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (UpgradeManager.getInstance().isUpgrading()) {
            HSLog.d("isUpgrading");
            return;
        }
        // When offline, the repeat action returns here, so no event is logged and no notification
        // is shown.
        if (PushAction.NEARBY_PHOTO_REPEAT.action.equalsIgnoreCase(action)) {
            if (!DeviceUtils.isNetworkAvailable()) {
                return;
            }

            Random random = new Random();
            // nextInt(3) returns 0 to 2, so num is 1, 2 or 3.
            int num = random.nextInt(3) + 1;
            Map<String, String> param = new HashMap<>();
            param.put("Text", String.valueOf(num));
            Analytics.logEvent("Push_Repeat_Received", param);
        } else if (PushAction.CHECK_IN.action.equalsIgnoreCase(action)) {
            String checkinDp = intent.getStringExtra("checkin_push_type");
            Map<String, String> maps = new HashMap<>();
            // The extra may be absent, in which case the map holds null under "Date".
            maps.put("Date", checkinDp);
            Analytics.logEvent("CheckInPush_Received", maps);
        }
        // The notifier receives this same intent, with the source marked as 1.
        intent.putExtra("notificationFrom", 1);
        PushNotifier.showNotification(context, intent);

        // A stored value of 0, the default when the key is missing, skips the day count.
        long setupTime = IMApplication.getPreferences().getLong("LocalPushSetupTime", 0);
        if (setupTime > 0) {
            Calendar localPushSetup = new GregorianCalendar();
            localPushSetup.setTimeInMillis(setupTime);
            // Sets the hour, minute and second to zero, so counting starts from the start of the
            // setup day.
            localPushSetup.set(localPushSetup.get(Calendar.YEAR), localPushSetup.get(Calendar.MONTH), localPushSetup.get(Calendar.DATE), 0, 0, 0);
            // Integer division keeps only whole days. For example, with setup at 23:00 yesterday
            // and now at 01:00, the gap from yesterday's midnight is 25 hours, so days is 1.
            int days = (int) ((System.currentTimeMillis() - localPushSetup.getTimeInMillis()) / (1000 * 60 * 60 * 24));
            IMApplication.getPreferences().edit().putInt("LocalPushOpenDays", days).apply();
            HSLog.d("LocalPush", "sendNotification days=" + days);
        }
    }
}
