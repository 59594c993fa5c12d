/*
 * Robolectric tests for LockScreenActivity. They cover the clock and date, the recently-online row
 * that is loaded from a test backend once a location is known, and hiding that row for a chosen
 * time. They also cover the menu, the closing gestures, a ringing call, the colour layouts and the
 * ad. setUp() starts a BackendServer through IMPortraitViewTest, signs in as u1 and empties
 * AdInventory. tearDown() stops the server and clears the ads-free purchase so billing state does
 * not carry into later tests. locate() gives the shadowed LocationManager a GPS fix; without one
 * the row reports a location failure. Portraits load off the main thread, so tests poll with
 * waitFor until child counts and pixel colours settle.
 */
package com.galmelin.instamessage.free.lockscreen;

import static com.tormerio.app.analytics.LoggedEvents.events;
import static com.galmelin.instamessage.free.view.IMPortraitViewTest.GREY;
import static com.galmelin.instamessage.free.view.IMPortraitViewTest.PINK;
import static com.galmelin.instamessage.free.view.IMPortraitViewTest.centerPixel;
import static com.galmelin.instamessage.free.view.IMPortraitViewTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravoria.adadapter.NativeAd;
import com.galmelin.instamessage.free.R;
import com.galmelin.instamessage.free.activity.ActivityHelper;
import com.galmelin.instamessage.free.activity.IMApplication;
import com.galmelin.instamessage.free.data.LockScreenPrefs;
import com.galmelin.instamessage.free.data.LoginManager;
import com.galmelin.instamessage.free.view.IMPortraitViewTest;
import com.tormerio.commons.config.HSConfig;

import net.vallara.ads.AdInventory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Map;

import backend.BackendServer;
import billing.Billing;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.galmelin.instamessage.free")
public class LockScreenActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started fresh in each setUp and stopped in each tearDown.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = IMPortraitViewTest.startBackend();
        IMApplication.getPreferences().edit().putString(LoginManager.PREF_UID, "u1").putString(LoginManager.PREF_UID_TOKEN, "token").commit();
        AdInventory.clear();
    }

    @After
    public void tearDown() {
        backend.stop();
        Billing.setPurchasedForTest(Billing.ADS_FREE, false);
    }

    private void locate() {
        // simulateLocation passes this fix to the location listeners, so a location is present
        // when the activity asks for one.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.85);
        location.setLongitude(2.35);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    private LockScreenActivity start() {
        // Builds the activity from a plain intent and runs it to resume.
        return Robolectric.buildActivity(LockScreenActivity.class, new Intent(app, LockScreenActivity.class)).setup().get();
    }

    @Test
    public void showsTheClockAndTheUsersNearbyAndATapOpensTheirProfile() throws Exception {
        locate();
        // Read before start so the stored show time can be checked to fall between this moment and
        // now.
        long before = ShadowSystem.currentTimeMillis();
        LockScreenActivity activity = start();
        TextView time = activity.findViewById(R.id.lock_screen_time_origin);
        assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d"));
        // Each minute's tick sets the clock again.
        time.setText("");
        // ACTION_TIME_TICK is the system's once-a-minute broadcast; the test sends it itself, and
        // the clock text must be set again afterwards.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d"));
        assertFalse(((TextView) activity.findViewById(R.id.lock_screen_date_origin)).getText().toString().isEmpty());
        long shown = LockScreenPrefs.getLastLockScreenShowTime();
        // The activity records when it was shown in LockScreenPrefs.
        assertTrue(shown >= before && shown <= ShadowSystem.currentTimeMillis());
        // The wait below ends only when both cells show: pink is the downloaded portrait and grey
        // is the anonymous one.
        final RecyclerView list = activity.findViewById(R.id.list_recent_online);
        // u2's portrait downloads; u3's fails and shows the anonymous one.
        waitFor(() -> list.getChildCount() == 2 && centerPixel((ImageView) list.getChildAt(0)) == PINK
                && centerPixel((ImageView) list.getChildAt(1)) == GREY);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_recycler_view_state).getVisibility());
        // Tapping a cell opens that user's profile through an action intent and finishes the lock
        // screen.
        list.getChildAt(0).performClick();
        Intent profile = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityHelper.ACTION_OPEN_PROFILE, profile.getAction());
        // resolveActivity checks that some activity in the app answers this action.
        assertNotNull(profile.resolveActivity(app.getPackageManager()));
        assertEquals("u2", profile.getStringExtra(ActivityHelper.EXTRA_UID));
        assertEquals(ActivityHelper.ProfileSource.LockScreen, profile.getSerializableExtra(ActivityHelper.EXTRA_PROFILE_SOURCE));
        assertTrue(events().contains("LBSView_Profile {From=RecentlyOnline}"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutALocationItSaysSoAndRefreshLoadsAgain() throws Exception {
        LockScreenActivity activity = start();
        final TextView state = activity.findViewById(R.id.tv_recycler_view_state);
        // With no fix set, loading fails and the state text shows the location error.
        waitFor(() -> state.getText().toString().equals(app.getString(R.string.error_location_failed)));
        assertTrue(events().contains("LockScreen_RecentlyOnline_LoadFailed {Reason=Location Failed}"));
        View refresh = activity.findViewById(R.id.iv_refresh);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        locate();
        // With a fix now set, refresh loads again, and the state text hides once the two users
        // arrive.
        refresh.performClick();
        final RecyclerView list = activity.findViewById(R.id.list_recent_online);
        waitFor(() -> list.getChildCount() == 2 && state.getVisibility() == View.GONE);
    }

    @Test
    public void hideKeepsTheRowHiddenForTheChosenTime() throws Exception {
        // Hide times in ms: 60,000 is one minute, 3,600,000 one hour and 43,200,000 twelve hours.
        // Each index matches the dialog item and the logged label at the same index.
        long[] durations = {60_000, 3_600_000, 43_200_000};
        String[] choices = {"a few minutes", "one hour", "tomorrow"};
        LockScreenActivity activity = start();
        View row = activity.findViewById(R.id.ly_recent_online);
        for (int i = 0; i < durations.length; i++) {
            activity.findViewById(R.id.tv_hide).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(dialog).clickOnItem(i);
            // Reading the time just before the click lets the stored hidden-until time, minus the
            // chosen duration, be checked against a window.
            long before = ShadowSystem.currentTimeMillis();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // For example, choosing "one hour" at time t should store t + 3,600,000, so from comes
            // back to t.
            long from = LockScreenPrefs.getRecentOnlineHiddenUntil() - durations[i];
            assertTrue(from >= before && from <= ShadowSystem.currentTimeMillis());
            assertTrue(events().contains("LockScreen_HideBtn_Clicked {Choices=" + choices[i] + "}"));
            // The row fades out and stays out.
            assertTrue(row.getAnimation().getFillAfter());
            // The row ends INVISIBLE after each choice, not GONE.
            assertEquals(View.INVISIBLE, row.getVisibility());
        }
        // A new activity reads the stored time and starts with the row hidden.
        assertEquals(View.INVISIBLE, start().findViewById(R.id.ly_recent_online).getVisibility());
        // The last choice was twelve hours, so after 12 h the clock is at or past the stored time
        // and the row shows again.
        ShadowSystemClock.advanceBy(Duration.ofHours(12));
        assertEquals(View.VISIBLE, start().findViewById(R.id.ly_recent_online).getVisibility());
    }

    @Test
    public void settingsInTheMenuOpenTheSettingsAndFinish() {
        LockScreenActivity activity = start();
        activity.findViewById(R.id.lock_screen_menu).performClick();
        // The menu opens as a popup window, which is found through the application's shadow.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_settings).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityHelper.ACTION_OPEN_SETTINGS, settings.getAction());
        assertNotNull(settings.resolveActivity(app.getPackageManager()));
        assertTrue(events().contains("LockScreen_SettingsBtn_Clicked"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backIsIgnoredAndASwipeUpFinishes() {
        LockScreenActivity activity = start();
        // Back is swallowed, so the screen stays up.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        SlidingFinishRelativeLayout layout = activity.findViewById(R.id.slidingFinishLayout);
        long down = SystemClock.uptimeMillis();
        // The drag starts 10 px above the bottom, moves up in 50 px steps until it is within 10 px
        // of the top, then lifts.
        int bottom = layout.getHeight() - 10;
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, bottom, 0));
        for (int y = bottom - 50; y > 10; y -= 50) {
            layout.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, 5, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, 5, 10, 0));
        // With the clock 1 s later, computeScroll is called by hand to step the settling scroll,
        // and that step must end in finish().
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        layout.computeScroll();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aShortFastFlingUpFinishes() {
        LockScreenActivity activity = start();
        SlidingFinishRelativeLayout layout = activity.findViewById(R.id.slidingFinishLayout);
        long down = SystemClock.uptimeMillis();
        int bottom = layout.getHeight() - 10;
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, bottom, 0));
        // Only 40 px in 20 ms and no up event; this short fast move alone must finish the screen.
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, 5, bottom - 20, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, 5, bottom - 40, 0));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        layout.computeScroll();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRingingCallFinishesTheScreen() {
        LockScreenActivity activity = start();
        // The shadow reports a ringing call to the registered phone-state listeners, and the
        // activity finishes in response.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theColourTypePicksTheLayout() {
        Map<String, Object> config = (Map<String, Object>) HSConfig.getMap("LockScreen");
        // Expected backgrounds for ColorType 0, 1 and 2: purple, blue, purple.
        int[] colours = {R.color.lock_screen_purple, R.color.lock_screen_blue, R.color.lock_screen_purple};
        for (int type = 0; type < 3; type++) {
            config.put("ColorType", type);
            LockScreenActivity activity = start();
            assertEquals(app.getColor(colours[type]), ((ColorDrawable) activity.findViewById(R.id.slidingFinishLayout).getBackground()).getColor());
            RelativeLayout.LayoutParams row = (RelativeLayout.LayoutParams) activity.findViewById(R.id.ly_recent_online).getLayoutParams();
            // Only type 2 pins the row to the parent's bottom; getRule returns 0 when the rule is
            // not set.
            assertEquals(type == 2, row.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM) != 0);
        }
    }

    @Test
    public void theAdShowsUntilTheUserGoesAdsFree() {
        // An ad with no image or icon, under the placement this screen loads from.
        AdInventory.put("Msg_A(ExpressAds)Fuse", new NativeAd("Lock ad", "Body", null, null, "Install"));
        LockScreenActivity activity = start();
        LinearLayout container = activity.findViewById(R.id.lock_screen_advertisement_container);
        // The ad view is added by posted work, so the looper is idled before the container is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        View ad = container.getChildAt(0);
        assertEquals("Lock ad", ((TextView) ((LinearLayout) ad).getChildAt(0)).getText().toString());
        ad.performClick();
        assertTrue(events().containsAll(java.util.Arrays.asList("NativeAds_LockScreen_Loading", "NativeAds_LockScreen_Show", "NativeAds_LockScreen_Clicked")));
        // The ads-free event hides the container of the activity that is already running.
        IMApplication.notificationCenter.post("EVENT_NATIVE_ADS_FREE_SUCCESSED");
        assertEquals(View.GONE, container.getVisibility());
        // Once bought, the billing says so and no ad is made.
        Billing.setPurchasedForTest(Billing.ADS_FREE, true);
        LinearLayout next = start().findViewById(R.id.lock_screen_advertisement_container);
        // A new activity started after the purchase leaves the container invisible and makes no ad
        // view.
        assertEquals(View.INVISIBLE, next.getVisibility());
        assertEquals(0, next.getChildCount());
    }
}
