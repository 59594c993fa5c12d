/*
 * Full-screen page asking the user to activate the lock screen, with a clock refreshed each minute
 * by timeTickReceiver. onCreate registers that receiver and onDestroy unregisters it. Each
 * onCreate adds one to a per-day show count stored in LockScreenPrefs. The activate button stores
 * the activated and switch-on flags, posts app-wide notifications and finishes. The close button
 * only clears the pending flag and finishes. Back is ignored, so those two buttons are the ways
 * off the page.
 */
package com.galmelin.instamessage.free.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galmelin.instamessage.free.R;
import com.galmelin.instamessage.free.activity.ActivityHelper;
import com.galmelin.instamessage.free.activity.IMApplication;
import com.galmelin.instamessage.free.activity.MainTab;
import com.galmelin.instamessage.free.config.LockScreenConfig;
import com.galmelin.instamessage.free.data.LockScreenPrefs;
import com.eltevia.common.utils.CommonUtils;
import com.eltevia.ui.view.IMFlashButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LockScreenActiveActivity extends com.eltevia.ui.activity.BaseActivity {

    /**
     * onCreate wires this button, onResume starts its flash and onDestroy stops it, so it must
     * exist before onResume runs.
     */
    private IMFlashButton activateButton;
    private AppCompatTextView timeView;
    private AppCompatTextView dateView;
    /**
     * Read once in onCreate and sent as the "From" value with both the show and the click
     * analytics events.
     */
    private String fromSource;

    /**
     * The system sends ACTION_TIME_TICK once a minute. The action is checked again because
     * onReceive can get a null intent or action.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                    updateTime();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_lock_screen);
        fromSource = ActivityHelper.getLaunchSource(this);
        AppCompatImageView closeButton = (AppCompatImageView) findViewById(R.id.iv_close);
        activateButton = (IMFlashButton) findViewById(R.id.tv_ok);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.bravoria.autopilot.AutopilotEvents.logTopicEvent("topic-1505291075400", "nativeads_lockscreen_inactived");
                // Unlike activation, closing clears the pending flag but writes no lock-screen
                // prefs.
                ActivityHelper.activatePagePending = false;

                LockScreenActiveActivity.this.finish();
            }
        });
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.tormerio.app.analytics.Analytics.logEvent("LockScreen_ActivatePage_Clicked", "Type", "AllSreen" , "From" , fromSource);
                com.bravoria.autopilot.AutopilotEvents.logTopicEvent("topic-1505291075400", "nativeads_lockscreen_actived");

                ActivityHelper.activatePagePending = false;
                // Both prefs are written before the notifications are posted, so they already hold
                // true when the posts go out.
                LockScreenPrefs.setLockScreenActivated(true);
                LockScreenPrefs.setLockScreenSwitchOn(true);
                IMApplication.notificationCenter.post("LOCK_SCREEN_ACTIVATED", true);
                IMApplication.notificationCenter.post("MAIN_TAB_BADGE_CHANGED", MainTab.PROFILE);
                Toast.makeText(LockScreenActiveActivity.this, R.string.toast_lock_screen_activated, Toast.LENGTH_LONG).show();
                LockScreenActiveActivity.this.finish();
            }
        });

        RelativeLayout content = (RelativeLayout) findViewById(R.id.iv_content);
        int backgroundIndex = LockScreenConfig.getBackgroundIndex();
        // Each branch, default included, applies lock_screen_background, so every index gives the
        // same background.
        switch (backgroundIndex) {
            case 1:
                content.setBackgroundResource(R.drawable.lock_screen_background);
                break;
            case 2:
                content.setBackgroundResource(R.drawable.lock_screen_background);
                break;
            default:
                content.setBackgroundResource(R.drawable.lock_screen_background);
                break;
        }

        AppCompatImageView photosImageView = (AppCompatImageView) findViewById(R.id.iv_photos);
        AppCompatTextView desView = (AppCompatTextView) findViewById(R.id.tv_desc);

        String lockDesc = getString(R.string.lock_screen_alert_desc);
        String genderStringGirl = getString(R.string.girls);
        String genderStringBoy = getString(R.string.guys);
        // lockDesc is a format string whose placeholder takes the gender word. MALE gets the
        // "guys" text and the boys' photo. Any other gender value gets the girls' text and photo.
        if (com.tormerio.profile.ProfileTypes.Gender.MALE == CommonUtils.getCurrentGender()) {
            desView.setText(String.format(lockDesc, genderStringBoy));
            photosImageView.setImageResource(R.drawable.lock_screen_activate_photos_4_boys);
        } else {
            desView.setText(String.format(lockDesc, genderStringGirl));
            photosImageView.setImageResource(R.drawable.lock_screen_activate_photos_4_girls);
        }

        timeView = (AppCompatTextView) findViewById(R.id.tv_time);
        dateView = (AppCompatTextView) findViewById(R.id.tv_date);
        // This fills the clock at once instead of leaving it blank until the first tick, which can
        // be up to a minute away.
        updateTime();
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        // This runs on every onCreate, so recreating the activity, for example on rotation, also
        // counts as a show.
        long lastShowTimeMillis = LockScreenPrefs.getLastActivatePageShowTime();
        long currentTimeMillis =  System.currentTimeMillis();

        // the show count restarts on a new day
        int showDayNumber = 0;
        // The stored count is kept only when isSameDay accepts the two times. For example, a stored
        // 2 becomes 3; otherwise the count restarts at 1.
        if(CommonUtils.isSameDay(lastShowTimeMillis, currentTimeMillis)) {
            showDayNumber = LockScreenPrefs.getActivatePageDailyShowCount();
        }
        showDayNumber = showDayNumber + 1;
        LockScreenPrefs.setActivatePageDailyShowCount(showDayNumber);

        // The time is stored after the count, so the next onCreate compares against this show.
        LockScreenPrefs.setLastActivatePageShowTime(currentTimeMillis);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The repeat count is set again on every resume before startFlash() runs. onDestroy calls
        // stopFlash() on the same button.
        activateButton.setRepeatCount(6);
        // Starting the flash again on each resume makes the button flash again when the user comes
        // back to the page.
        activateButton.startFlash();

        // The same show event is logged twice, once with key-value arguments and once with a map
        // holding the same keys.
        com.tormerio.app.analytics.Analytics.logEvent("LockScreen_ActivatePage_Show", "Type", "AllSreen", "From" , fromSource);
        Map<String, String> params = new HashMap<>();
        params.put("Type", "AllSreen");
        params.put("From" , fromSource);
        com.tormerio.app.analytics.Analytics.logEvent("LockScreen_ActivatePage_Show", params);

        com.bravoria.autopilot.AutopilotEvents.logTopicEvent("topic-1505291075400", "nativeads_lockscreen_activepageshow");
    }

    private void updateTime() {
        // The setting may be null or "12". Any value other than "24" falls to "hh", so at 13:05
        // the hour is "13" with "24" set and "01" otherwise, and the minute is "05".
        String format = Settings.System.getString(getContentResolver(), Settings.System.TIME_12_24);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
        String hour = null;
        if ("24".equals(format)) {
            simpleDateFormat.applyPattern("HH");
            hour = simpleDateFormat.format(new Date());
        } else {
            simpleDateFormat.applyPattern("hh");
            hour = simpleDateFormat.format(new Date());
        }

        simpleDateFormat.applyPattern("mm");
        String minute = simpleDateFormat.format(new Date());

        // The day is the numeric day of the month. The weekday and month are short names in the
        // default locale.
        String day = String.valueOf(Calendar.getInstance().get(Calendar.DATE));
        String week = Calendar.getInstance().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
        String month = Calendar.getInstance().getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
        timeView.setText(getString(R.string.time_format_hh_mm, hour, minute));
        // The arguments go in the order weekday, month, day to match the placeholders of
        // date_format_week_mmm_dd.
        dateView.setText(getString(R.string.date_format_week_mmm_dd, week, month, day));
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        // Matches the registerReceiver in onCreate. Unregistering a receiver that was never
        // registered throws IllegalArgumentException, so the two calls must stay paired.
        unregisterReceiver(timeTickReceiver);
        activateButton.stopFlash();
        super.onDestroy();
    }
}
