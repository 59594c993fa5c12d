/*
 * Robolectric tests for InnerAliveReceiver, which starts LockScreenActivity in a new task when it
 * gets "screen_off" under "launch_activity" and every condition holds. Before each test the user
 * is signed in through the uid and token preferences, and the lock screen is switched on in
 * LockScreenPrefs. The clock is also advanced so that the interval since the last show has already
 * passed. screenOff() sends the broadcast, idles the main looper and returns the next started
 * intent, or null when none was started. Each check therefore consumes at most one started
 * activity. The LockScreen config map is changed in place, so its Enable switch stays off for the
 * rest of that test.
 */
package com.galmelin.instamessage.free.alive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.galmelin.instamessage.free.activity.IMApplication;
import com.galmelin.instamessage.free.data.LockScreenPrefs;
import com.galmelin.instamessage.free.data.LoginManager;
import com.galmelin.instamessage.free.lockscreen.LockScreenActivity;
import com.tormerio.commons.config.HSConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Map;

/**
 * Robolectric instruments the app's own package, so the receiver's time reads follow the shadowed
 * clock that the tests advance.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.galmelin.instamessage.free")
public class InnerAliveReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedInWithTheLockScreenOn() {
        // commit() writes at once, so the receiver sees the sign-in on the first broadcast.
        IMApplication.getPreferences().edit().putString(LoginManager.PREF_UID, "u1").putString(LoginManager.PREF_UID_TOKEN, "token").commit();
        LockScreenPrefs.setLockScreenActivated(true);
        LockScreenPrefs.setLockScreenSwitchOn(true);
        // The app's clock starts near 0, so it is first moved past the interval.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
    }

    private Intent screenOff() {
        app.sendBroadcast(new Intent().setClass(app, InnerAliveReceiver.class).putExtra("launch_activity", "screen_off"));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void screenOffStartsTheLockScreenInItsOwnTask() {
        Intent started = screenOff();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
        // Masking keeps only the new-task bit, so other flags on the intent do not affect the
        // check; a start from a receiver's context needs a new task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // Another broadcast starts nothing.
        app.sendBroadcast(new Intent().setClass(app, InnerAliveReceiver.class).putExtra("launch_activity", "other"));
        shadowOf(Looper.getMainLooper()).idle();
        // Any launch_activity value other than screen_off starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void eachStartConditionMustHold() {
        // Not yet the interval (300 s in the config) since the last show.
        LockScreenPrefs.setLastShowTime(ShadowSystem.currentTimeMillis());
        // 299 s after the last show is still inside the 300 s interval, so nothing starts; 2 s
        // more brings it to 301 s and the lock screen starts.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(299));
        assertNull(screenOff());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        assertEquals(LockScreenActivity.class.getName(), screenOff().getComponent().getClassName());
        // Switched off.
        LockScreenPrefs.setLockScreenSwitchOn(false);
        assertNull(screenOff());
        LockScreenPrefs.setLockScreenSwitchOn(true);
        // Signed out: not allowed.
        IMApplication.getPreferences().edit().remove(LoginManager.PREF_UID_TOKEN).commit();
        // Removing only the token is enough for the receiver to treat the user as signed out.
        assertNull(screenOff());
        IMApplication.getPreferences().edit().putString(LoginManager.PREF_UID_TOKEN, "token").commit();
        // Turned off in the config.
        ((Map<String, Object>) HSConfig.getMap("LockScreen")).put("Enable", false);
        // HSConfig returns the LockScreen section as a map, and the put above changes it in place,
        // so the receiver reads Enable = false on this broadcast.
        assertNull(screenOff());
    }
}
