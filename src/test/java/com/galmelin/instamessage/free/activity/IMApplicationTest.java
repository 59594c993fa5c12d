/*
 * Exercises IMApplication as the manifest creates it: the analytics it logs when a
 * LikeNotMainActivity session starts and ends, the timing of the first push token, remote config
 * relay, push notifications and the logged image cache size. Tests read events back with events()
 * and clear ShadowLog to start a fresh list. Time is moved with ShadowSystemClock, so waits land
 * in known buckets.
 */
package com.galmelin.instamessage.free.activity;

import static com.tormerio.app.analytics.LoggedEvents.events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Log;

import com.galmelin.instamessage.free.common.AccessTokenCounter;
import com.galmelin.instamessage.free.data.UserTokenHelper;
import com.tormerio.app.push.PushManager;
import com.tormerio.commons.notification.HSNotificationCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Observable;
import java.util.Observer;

@RunWith(RobolectricTestRunner.class)
// The app's classes are instrumented so that their clock is the host's, which the tests advance.
@Config(instrumentedPackages = "com.galmelin.instamessage.free")
public class IMApplicationTest {

    /**
     * The tests treat running this activity to resumed as a session start, and pausing and
     * stopping it as the session end.
     */
    private static ActivityController<LikeNotMainActivity> startSession() {
        return Robolectric.buildActivity(LikeNotMainActivity.class).setup();
    }

    @Test
    public void appStartsThroughTheManifestAndPostsAppCreated() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof IMApplication);
        final boolean[] created = {false};
        // Registering before idling lets the observer catch a post still waiting on the main
        // looper.
        HSNotificationCenter.addObserver("HS_APPLICATION_CREATED", (name, bundle) -> created[0] = true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(created[0]);
    }

    @Test
    public void sessionStartLogsTheTokenRequestAndPlayServices() throws Exception {
        // commit writes synchronously, so the token is stored before the session starts.
        IMApplication.getPreferences().edit().putString(UserTokenHelper.PREF_TOKEN, "tok").commit();
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Installing that package lets the availability check find it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
        startSession();
        assertTrue(events().contains("Token_Existence_Request"));
        // These are matched by prefix because the events carry parameters after their names.
        assertTrue(events().stream().anyMatch(e -> e.startsWith("GoogleService_IsSupported")));
        assertTrue(events().stream().anyMatch(e -> e.startsWith("User_Language")));
    }

    @Test
    public void deviceTokenIsTimedFromTheSessionStart() {
        startSession();
        // 12 seconds falls in the (5-15] bucket asserted next.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(12));
        PushManager.onTokenReceived("device-token");
        assertTrue(events().contains("Token_Inexistence_Result {Time=(5-15]}"));
        // Only the first token after a session start is timed.
        ShadowLog.clear();
        PushManager.onTokenReceived("device-token");
        assertFalse(events().stream().anyMatch(e -> e.startsWith("Token_")));
    }

    @Test
    public void waitsFallInTheirBucketsAndLongOnesCarryTheCountry() {
        long[] seconds = {1, 3, 40, 400};
        // Each wait maps to the bucket at the same index: 1 s to (0-1], 3 s to (1-5], 40 s to
        // (15-45] and 400 s to (300-∞). Only waits over 15 s carry the country, here 40 and 400.
        String[] buckets = {"(0-1]", "(1-5]", "(15-45]", "(300-∞)"};
        ActivityController<LikeNotMainActivity> session = startSession();
        for (int i = 0; i < seconds.length; i++) {
            // Clearing first means findFirst sees only this round's event; get() throws if none
            // was logged.
            ShadowLog.clear();
            if (i > 0) {
                // A new session restarts the clock.
                session.pause().stop();
                session = Robolectric.buildActivity(LikeNotMainActivity.class).setup();
            }
            ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds[i]));
            PushManager.onTokenReceived("device-token");
            String event = events().stream().filter(e -> e.startsWith("Token_Inexistence_Result")).findFirst().get();
            assertTrue(event, event.contains("Time=" + buckets[i]));
            assertEquals(event, seconds[i] > 15, event.contains("Country="));
        }
    }

    @Test
    public void sessionEndReportsAndResetsTheApiCounter() {
        ActivityController<LikeNotMainActivity> session = startSession();
        // 250 is over 200, so the over-200 event is expected besides the session end report.
        AccessTokenCounter.count = 250;
        session.pause().stop();
        assertTrue(events().stream().anyMatch(e -> e.startsWith("SessionEnd") && e.contains("AccessIGMAPICount=250")));
        assertTrue(events().contains("AccessTokenOver200 {Count=250}"));
        // The counter is static, so resetting it at the session end keeps the next session from
        // inheriting the count.
        assertEquals(0, AccessTokenCounter.count);
    }

    @Test
    public void configChangePostsAppRemoteConfigChanged() {
        final int[] posts = {0};
        // A fresh owner object lets exactly this observer be removed afterward.
        Object owner = new Object();
        IMApplication.notificationCenter.addObserver(owner, "APP_REMOTE_CONFIG_CHANGED", new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                posts[0]++;
            }
        });
        HSNotificationCenter.post("hs.commons.config.CONFIG_CHANGED");
        // The observer is removed before asserting, so the shared center stops counting into this
        // array.
        IMApplication.notificationCenter.removeObservers(owner);
        // At least one post is required, not exactly one.
        assertTrue(posts[0] > 0);
    }

    @Test
    public void pushMessageIsShownAsANotification() throws Exception {
        // The channel is made by the initializers, which run in the background at start.
        Thread.sleep(500);
        PushManager.onMessageReceived(new Intent().putExtra("title", "Hi").putExtra("message", "You have a new like"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(manager).getNotification(com.galmelin.instamessage.free.push.PushNotifier.NOTIFICATION_ID));
        // The message extra becomes the notification's content text; the title is not checked.
        assertEquals("You have a new like", shadowOf(shadowOf(manager).getNotification(com.galmelin.instamessage.free.push.PushNotifier.NOTIFICATION_ID)).getContentText());
    }

    @Test
    public void imageCacheGetsItsShareOfTheHeapInKb() {
        long kb = Runtime.getRuntime().maxMemory() / 1024;
        // maxMemory is in bytes, and the long division truncates before rounding. So 524288 KB
        // gives 524288 * 15 / 100 = 78643 and the line imageMemSize:78643K.
        String expected = "imageMemSize:" + Math.round(kb * 15 / 100) + "K";
        // Nothing in this test logs, so the line must come from the application's start.
        assertTrue(ShadowLog.getLogsForTag("HSLog").stream().anyMatch(item -> item.msg.equals(expected)));
    }
}
