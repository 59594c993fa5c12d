/*
 * Robolectric tests for LocalPushReceiver, which turns an "action" extra into a local
 * notification. send() broadcasts an explicit intent carrying the action and a fixed "day3"
 * check-in type. It then drains the main looper so the receiver runs, and returns every
 * notification posted so far. lastEvent() reads the newest analytics line logged under
 * Analytics.TAG. Tests share the app's preferences and two global flags, the background-launch
 * flag and the upgrade flag, which reset() clears after each test so one test's setting cannot
 * silence the next.
 */
package com.galmelin.instamessage.free.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.eltevia.common.AppStatus;
import com.tormerio.app.analytics.Analytics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalPushReceiverTest {
    /**
     * One day in milliseconds; the L suffix makes the product a long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private static List<Notification> send(String action) {
        Context context = RuntimeEnvironment.getApplication();
        // The intent names the receiver class, so only that receiver gets it.
        context.sendBroadcast(new Intent(context, LocalPushReceiver.class).putExtra("action", action)
                .putExtra("checkin_push_type", "day3"));
        // The broadcast is delivered on the main looper; without idling, the receiver would not
        // have run when the notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The list holds every notification posted so far in the test, so a second send in the
        // same test also sees the earlier ones.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String lastEvent() {
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag(Analytics.TAG);
        // Throws when nothing was logged under the tag, since the index is then -1.
        return events.get(events.size() - 1).msg;
    }

    @After
    public void reset() {
        AppStatus.setBackgroundLaunch(false);
        UpgradeManager.getInstance().setUpgrading(false);
    }

    @Test
    public void checkInPushShowsItsNotificationAndStoresTheDaysSinceSetUp() {
        // The setup time is placed three days back (3 * DAY = 259,200,000 ms), so the receiver
        // should store 3 as the days since setup.
        IMApplication.getPreferences().edit().putLong("LocalPushSetupTime", System.currentTimeMillis() - 3 * DAY).apply();
        Notification notification = send("check_in").get(0);
        assertEquals("CheckInPush_Received {Date=day3}", lastEvent());
        assertEquals("Check in today", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // contentIntent is a PendingIntent; the shadow gives back the intent it wraps, which must
        // carry notificationFrom = 1.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(1, open.getIntExtra("notificationFrom", 0));
        assertEquals(3, IMApplication.getPreferences().getInt("LocalPushOpenDays", -1));
    }

    @Test
    public void nearbyPhotoPushNeedsANetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the nearby-photo push posts nothing; the saved network info is
        // put back before the second send.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertTrue(send("nearby_photo_repeat").isEmpty());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        assertEquals("New photos from people nearby",
                send("nearby_photo_repeat").get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The logged Text value may be 1, 2 or 3, so the pattern accepts any of the three
        // variants.
        assertTrue(lastEvent().matches("Push_Repeat_Received \\{Text=[123]\\}"));
        // -1 is the default, showing that this push type leaves the open-days preference
        // unwritten.
        assertEquals(-1, IMApplication.getPreferences().getInt("LocalPushOpenDays", -1));
    }

    @Test
    public void isDroppedOnABackgroundLaunchWithoutActionOrWhileUpgrading() {
        AppStatus.setBackgroundLaunch(true);
        assertTrue(send("check_in").isEmpty());
        AppStatus.setBackgroundLaunch(false);
        // An empty action counts as no action and posts nothing.
        assertTrue(send("").isEmpty());
        UpgradeManager.getInstance().setUpgrading(true);
        assertTrue(send("check_in").isEmpty());
        UpgradeManager.getInstance().setUpgrading(false);
        // Exactly one notification is expected, because none of the earlier sends in this test
        // posted anything.
        assertEquals(1, send("check_in").size());
    }
}
