/*
 * Robolectric tests for LockScreenActiveActivity, the page that offers to turn on the lock screen.
 * Native graphics mode lets the tests read real pixels: centerPixel and PINK come from
 * IMPortraitViewTest, and draw() renders a view into a bitmap. start() builds the activity with
 * the launch source "Profile" and runs it to resume, and the sign-in written before each test
 * makes the user u1. Outcomes are read from LockScreenPrefs, the notification center, the latest
 * toast and the logged analytics lines. The flash tests drive the IMFlashButton by advancing the
 * main looper's clock.
 */
package com.galmelin.instamessage.free.lockscreen;

import static com.galmelin.instamessage.free.view.IMPortraitViewTest.PINK;
import static com.galmelin.instamessage.free.view.IMPortraitViewTest.centerPixel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevia.ui.view.IMFlashButton;
import com.galmelin.instamessage.free.R;
import com.galmelin.instamessage.free.activity.ActivityHelper;
import com.galmelin.instamessage.free.activity.IMApplication;
import com.galmelin.instamessage.free.activity.MainTab;
import com.galmelin.instamessage.free.data.LockScreenPrefs;
import com.galmelin.instamessage.free.data.LoginManager;
import com.tormerio.app.analytics.Analytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.galmelin.instamessage.free")
public class LockScreenActiveActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() {
        IMApplication.getPreferences().edit().putString(LoginManager.PREF_UID, "u1").putString(LoginManager.PREF_UID_TOKEN, "token").commit();
    }

    private ActivityController<LockScreenActiveActivity> start() {
        return Robolectric.buildActivity(LockScreenActiveActivity.class, new Intent(app, LockScreenActiveActivity.class)
                .putExtra(ActivityHelper.EXTRA_LAUNCH_SOURCE, "Profile")).setup();
    }

    @Test
    public void activateTurnsTheLockScreenOnForAGuy() {
        // The user's record on the device says male.
        app.getSharedPreferences("data_store", 0).edit().putString("user/u1", "{\"gndr_v\":\"male\"}").commit();
        final Map<String, Object> posted = new HashMap<>();
        // Both observers are registered with this test as owner, so removeObservers(this) drops
        // them together; each stores the posted data under its event name.
        IMApplication.notificationCenter.addObserver(this, "LOCK_SCREEN_ACTIVATED", (o, data) -> posted.put("LOCK_SCREEN_ACTIVATED", data));
        IMApplication.notificationCenter.addObserver(this, "MAIN_TAB_BADGE_CHANGED", (o, data) -> posted.put("MAIN_TAB_BADGE_CHANGED", data));
        // The stored user record for u1, a JSON string under "user/u1" in "data_store", marks the
        // user as male, which decides the wording and photo.
        LockScreenActiveActivity activity = start().get();
        assertTrue(((TextView) activity.findViewById(R.id.tv_desc)).getText().toString().contains("guys"));
        // The photo's centre pixel is opaque blue for a male user.
        assertEquals(0xFF1E88E5, centerPixel((ImageView) activity.findViewById(R.id.iv_photos)));
        // The clock text must be two digits, a colon, then two digits.
        assertTrue(((TextView) activity.findViewById(R.id.tv_time)).getText().toString().matches("\\d\\d:\\d\\d"));
        activity.findViewById(R.id.tv_ok).performClick();
        // The observers are removed right after the tap so that later posts are not captured.
        IMApplication.notificationCenter.removeObservers(this);
        assertTrue(LockScreenPrefs.isLockScreenAvailable());
        assertEquals(true, posted.get("LOCK_SCREEN_ACTIVATED"));
        // The badge-change event must carry MainTab.PROFILE as its data.
        assertEquals(MainTab.PROFILE, posted.get("MAIN_TAB_BADGE_CHANGED"));
        assertEquals(app.getString(R.string.toast_lock_screen_activated), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertTrue(ShadowLog.getLogsForTag(Analytics.TAG).stream().anyMatch(item -> item.msg.equals("LockScreen_ActivatePage_Show {Type=AllSreen, From=Profile}")));
    }

    @Test
    public void closeLeavesItOffAndOthersSeeGirls() {
        // The pending flag is set beforehand so the test can show that closing clears it.
        ActivityHelper.activatePagePending = true;
        LockScreenActiveActivity activity = start().get();
        // No stored record says male here, so the text and photo are the girls' variant.
        assertTrue(((TextView) activity.findViewById(R.id.tv_desc)).getText().toString().contains("girls"));
        assertEquals(PINK, centerPixel((ImageView) activity.findViewById(R.id.iv_photos)));
        activity.findViewById(R.id.iv_close).performClick();
        assertFalse(ActivityHelper.activatePagePending);
        assertFalse(LockScreenPrefs.isLockScreenAvailable());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsAreCountedPerDay() {
        // Each start builds a new activity, and each counts as one show for the current day.
        start();
        start();
        assertEquals(2, LockScreenPrefs.getActivatePageDailyShowCount());
        // A day later the count starts over, so the third start leaves it at 1.
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        start();
        assertEquals(1, LockScreenPrefs.getActivatePageDailyShowCount());
    }

    @Test
    public void theButtonFlashesAgainAfterItsLimitedRun() {
        ActivityController<LockScreenActiveActivity> controller = start();
        // Seven sweeps of 1.45 s, then the page comes back to the front.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // Seven sweeps of 1.45 s take 10.15 s, so by 11 s the limited run is over; pausing and
        // resuming must start the flash again.
        controller.pause().resume();
        android.view.View button = controller.get().findViewById(R.id.tv_ok);
        // The flag is cleared so the next check sees only invalidations made after the resume.
        shadowOf(button).clearWasInvalidated();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A redraw request within 100 ms shows the flash is running again.
        assertTrue(shadowOf(button).wasInvalidated());
    }

    private static Bitmap draw(View view) {
        // The bitmap takes the view's laid-out size; ARGB_8888 keeps full colour, so sameAs
        // compares exact pixels.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void aFlashStoppedMidwayLeavesNoShine() {
        // Frames then run only as the clock moves, so the sweep can be caught midway.
        ShadowChoreographer.setPaused(true);
        IMFlashButton button = start().get().findViewById(R.id.tv_ok);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Taken 100 ms after start, this is the reference image.
        Bitmap unswept = draw(button);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The sweep is stopped 300 ms in; the button must then draw exactly as the reference did.
        button.stopFlash();
        assertTrue(unswept.sameAs(draw(button)));
    }

    @Test
    public void theFlashStopsWhenTheButtonLeavesItsWindow() {
        ShadowChoreographer.setPaused(true);
        View button = start().get().findViewById(R.id.tv_ok);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((ViewGroup) button.getParent()).removeView(button);
        // Removing the button from its parent detached it from the window; the flag is cleared so
        // that only later redraw requests count.
        shadowOf(button).clearWasInvalidated();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // No redraw request in the next 200 ms shows that the animation stopped on detach.
        assertFalse(shadowOf(button).wasInvalidated());
    }
}
