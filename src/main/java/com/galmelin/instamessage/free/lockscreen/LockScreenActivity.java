/*
 * Shows a lock-screen window above the keyguard with a clock, an optional express ad and a
 * horizontal row of recently online users that opens a profile when tapped. onCreate picks one of
 * three layouts from the configured color type, binds views, sets up the ad, and wires the
 * listeners for the slide gesture, the menu, the hide dialog, time ticks and call-state changes.
 * The recent row is filled through ExploreLoader into the shared recentUsers list, which
 * PortraitAdapter reads. A persisted hidden-until time can suppress that load. onDestroy undoes
 * every registration made in onCreate and releases the user statuses and portrait views.
 */
package com.galmelin.instamessage.free.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravoria.autopilot.AutopilotEvents;
import com.galmelin.instamessage.free.R;
import com.galmelin.instamessage.free.activity.ActivityHelper;
import com.galmelin.instamessage.free.activity.IMApplication;
import com.galmelin.instamessage.free.ad.AdManager;
import com.galmelin.instamessage.free.explore.ExploreLoader;
import com.galmelin.instamessage.free.explore.filter.ExploreFilter;
import com.galmelin.instamessage.free.model.AppStatus;
import com.galmelin.instamessage.free.data.LockScreenPrefs;
import com.galmelin.instamessage.free.model.UserInfo;
import com.galmelin.instamessage.free.config.LockScreenConfig;
import com.galmelin.instamessage.free.util.ThreadUtils;
import com.galmelin.instamessage.free.view.IMPortraitView;
import com.tormerio.app.analytics.Analytics;
import com.eltevia.app.BaseApplication;
import com.tormerio.commons.utils.AppError;
import com.tormerio.commons.utils.HSLog;
import com.eltevia.ui.base.AlertDialogBuilder;
import com.eltevia.ui.activity.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import net.vallara.ads.expressads.ExpressAdView;

public class LockScreenActivity extends BaseActivity {

    /**
     * Shared by every load request; its isLoading flag keeps a refresh tap from starting a second
     * load while one is running.
     */
    private final ExploreLoader exploreLoader = new ExploreLoader();
    /**
     * Collects every holder the adapter creates, so onDestroy can release each portrait view,
     * including ones no longer on screen.
     */
    private ArrayList<PortraitViewHolder> portraitHolders = new ArrayList<>();
    /**
     * Number of portraits that fit across the screen; onCreate divides the usable width by it to
     * size each portrait.
     */
    private final int columnCount = 4;

    private ImageView menuButton;
    private SlidingFinishRelativeLayout slidingLayout;
    private TextView timeView;
    private TextView dateView;
    private RecyclerView recentList;
    private LinearLayout adContainer;
    private AppCompatTextView hideButton;
    private AppCompatTextView statusText;
    private AppCompatImageView refreshButton;
    private ExpressAdView expressAdView;
    /**
     * ACTION_TIME_TICK is sent once a minute and can only be received by a receiver registered at
     * runtime. This one is registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && !TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                updateClock();
            }
        }
    };
    /**
     * Created lazily on the first menu tap and reused afterwards; it is dismissed in onDestroy so
     * the window does not outlive the activity.
     */
    private PopupWindow popupMenu;
    /**
     * Set by the single-choice list and read by the OK button. It is not reset between dialogs, so
     * confirming with no item chosen reuses the previous choice, or 0 on first use, which hides
     * the row only until now.
     */
    private long hideDurationMillis = 0;

    private LinearLayout recentLayout;
    private RelativeLayout recentStateLayout;
    /**
     * Backing list for PortraitAdapter. It is replaced wholesale on each successful load and its
     * statuses are released in onDestroy.
     */
    private List<AppStatus> recentUsers;
    /**
     * Leaves the lock screen as soon as a call rings or is picked up, so the phone's call UI is
     * not covered. The idle state is ignored.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK: // Calling
                case TelephonyManager.CALL_STATE_RINGING: // Ringing
                    if (!isFinishing()) {
                        LockScreenActivity.this.finish();
                    }
                    break;
            }
        }
    };
    /**
     * Pixel edge of each square portrait, computed once in onCreate and used by the adapter for
     * every item.
     */
    private int portraitSize = 0;
    /**
     * Selects the content layout: 1 and 2 map to their own layouts, and any other value falls back
     * to the default one.
     */
    private int colorType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this window show on top of the keyguard without the user unlocking first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int recentOnlineHorizontalMargin = getResources().getDimensionPixelSize(R.dimen.lock_screen_recent_online_horizon_margins);
        int recentOnlineHorizontalPadding = getResources().getDimensionPixelSize(R.dimen.lock_screen_recent_online_horizon_paddings);
        int recentOnlineItemMargin = getResources().getDimensionPixelSize(R.dimen.lock_screen_recent_online_item_margin);
        // Integer division over the width left after both outer margins, both paddings and the
        // gaps between columns. For example, width 1080, margin 16, padding 8 and item margin 10
        // give (1080-32-16-30)/4 = 250 px, with the remainder dropped.
        portraitSize = (screenWidth - recentOnlineHorizontalMargin * 2 - recentOnlineHorizontalPadding * 2 - recentOnlineItemMargin * (columnCount - 1)) / columnCount;
        colorType = LockScreenConfig.getColorType();
        int contentToLayout;
        if (1 == colorType) {
            contentToLayout = R.layout.activity_lock_screen_4;
        } else if (2 == colorType) {
            contentToLayout = R.layout.activity_lock_screen_5;
        } else {
            contentToLayout = R.layout.activity_lock_screen_3;
        }

        // One portrait plus the top and bottom item offsets from SpacingItemDecoration. With the
        // numbers above this is 10*2+250 = 270 px, so the loading text and the list take the same
        // height.
        int recentMinHeight = recentOnlineItemMargin * 2 + portraitSize;
        setContentView(contentToLayout);
        // Must run after setContentView, because it looks up views in the chosen layout. It also
        // starts the ad setup.
        bindViews();

        // When this notification-center event fires, the ad area is removed from the layout
        // entirely. The observer is keyed to this activity and removed in onDestroy.
        IMApplication.notificationCenter.addObserver(this, "EVENT_NATIVE_ADS_FREE_SUCCESSED", new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                adContainer.setVisibility(View.GONE);
            }
        });

        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(LockScreenActivity.this, menuButton);
            }
        });

        //sliding
        slidingLayout.setSlidingFinishListener(new SlidingFinishRelativeLayout.SlidingFinishListener() {
            @Override
            public void onSlideFinished(int direction) {
                finish();
                // Passing zero animations suppresses the default exit transition, so the slide
                // gesture itself is the only visible dismissal.
                overridePendingTransition(0, 0);
            }
        });

        //time&date update
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        // The tick broadcast arrives only at the next minute boundary, so the clock is filled once
        // immediately.
        updateClock();

        hideButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("LockScreen_HideBtn_Clicked");
                new AlertDialogBuilder(LockScreenActivity.this)
                        .setTitle(R.string.lock_screen_hide_recent_online_alert_title)
                        .setSingleChoiceItems(R.array.array_lock_screen_hide_recent_online_alert_items,
                                -1,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Item positions map to one minute, one hour and half a
                                        // day. The analytics labels for these are "a few minutes",
                                        // "one hour" and "tomorrow". Any other position leaves the
                                        // previous value in place.
                                        switch (which) {
                                            case 0:
                                                hideDurationMillis = DateUtils.MINUTE_IN_MILLIS;
                                                break;
                                            case 1:
                                                hideDurationMillis = DateUtils.HOUR_IN_MILLIS;
                                                break;
                                            case 2:
                                                hideDurationMillis = DateUtils.DAY_IN_MILLIS / 2;
                                                break;
                                        }
                                    }
                                })
                        .setNegativeButton(R.string.cancel, null)
                        .setNegativeButtonTextColor(ContextCompat.getColor(LockScreenActivity.this, R.color.text_color_tips))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (hideDurationMillis == DateUtils.MINUTE_IN_MILLIS) {
                                    Analytics.logEvent("LockScreen_HideBtn_Clicked", "Choices", "a few minutes");
                                } else if (hideDurationMillis == DateUtils.HOUR_IN_MILLIS) {
                                    Analytics.logEvent("LockScreen_HideBtn_Clicked", "Choices", "one hour");
                                } else if (hideDurationMillis == DateUtils.DAY_IN_MILLIS / 2) {
                                    Analytics.logEvent("LockScreen_HideBtn_Clicked", "Choices", "tomorrow");
                                }
                                // Persisting an absolute end time lets a later onCreate compare it
                                // against the current time and skip loading until the time has
                                // passed.
                                LockScreenPrefs.setRecentOnlineHiddenUntil(System.currentTimeMillis() + hideDurationMillis);
                                // This plays the out animation and leaves recentLayout
                                // INVISIBLE, as onCreate does while the row is hidden.
                                hideRecentOnline();
                            }
                        }).show();
            }
        });
        // The listener registered here is removed in onDestroy by listening again with no events.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        // Fixes the state area's height to the computed row height, so switching between the
        // loading text and the list does not resize the lock screen.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, recentMinHeight);
        recentStateLayout.setLayoutParams(layoutParams);

        recentUsers = new ArrayList<>();
        // The decoration gets the same item margin used in the size calculation, so the computed
        // portrait width and the real offsets agree.
        recentList.addItemDecoration(new SpacingItemDecoration(recentOnlineItemMargin));
        recentList.setAdapter(new PortraitAdapter());
        recentList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recentList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The row loads only when the stored hidden-until time has passed. Otherwise it stays
        // INVISIBLE, which keeps its space in the layout.
        if (System.currentTimeMillis() > LockScreenPrefs.getRecentOnlineHiddenUntil()) {
            loadRecentOnline();
        } else {
            recentLayout.setVisibility(View.INVISIBLE);
        }

        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRecentOnline();
            }
        });
    }

    /**
     * The animation only plays the visual exit. The visibility change right after it decides the
     * row's real state, so the row is not touchable once the animation ends.
     */
    private void hideRecentOnline() {
        Animation outAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_lock_screen_recent_online_out);
        recentLayout.startAnimation(outAnimation);
        recentLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Adds to the current flags instead of replacing them. Fullscreen requires API 16 and
     * immersive-sticky requires API 19. With sticky mode, a swipe shows the bars briefly without
     * clearing the flags.
     */
    public void hideSystemUi() {
        int flag = getWindow().getDecorView().getSystemUiVisibility();
        flag |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (Build.VERSION.SDK_INT >= 16) {
            flag |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            flag |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        getWindow().getDecorView().setSystemUiVisibility(flag);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Stays empty for color types other than 0, 1 and 2, so those are logged with an empty
        // name.
        String colorName = "";
        // Reads the current config rather than the field set in onCreate, so the logged name can
        // differ from the layout actually shown if the config changed in between.
        int colorType = LockScreenConfig.getColorType();
        if (colorType == 0) {
            colorName = "Purple";
        } else if (1 == colorType) {
            colorName = "Blue";
        } else if (2 == colorType) {
            colorName = "RecentOnlineBottom";
        }
        Analytics.logEvent("LockScreen_Show", "ScreenColorType", colorName);
        Map<String, String> params = new HashMap<>();
        params.put("ScreenColorType", colorName);
        Analytics.logEvent("LockScreen_Show", params);

        // Counts the recent list as shown only when the row is visible, which is not the case
        // while it is hidden by the user's choice.
        if (recentLayout.getVisibility() == View.VISIBLE) {
            Analytics.logEvent("LockScreen_NearbyList_Show");
        }

        AutopilotEvents.logTopicEvent("topic-1505291075400", "nativeads_lockscreen_show");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recorded on every return to the foreground, not only on creation.
        LockScreenPrefs.setLastShowTime(System.currentTimeMillis());
        // Reapplied on each resume because the system can clear these UI flags while the activity
        // is in the background.
        hideSystemUi();
    }

    /**
     * The loading state is shown on every call, even when a load is already running and the guard
     * below skips starting another. In that case the running load's callback restores the list or
     * the error.
     */
    private void loadRecentOnline() {
        recentList.setVisibility(View.INVISIBLE);
        refreshButton.setVisibility(View.GONE);
        statusText.setText(R.string.lock_screen_loading_rencnet_online);
        statusText.setVisibility(View.VISIBLE);
        if (!exploreLoader.isLoading()) {
            ThreadUtils.runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    // The filter is built on a background thread, but the loader call goes back to
                    // the main thread. Its callbacks change views directly, and Android views may
                    // only be touched on the main thread.
                    final ExploreFilter exploreFilter = new ExploreFilter();
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            exploreLoader.load(UserInfo.getCurrent(),
                                    exploreFilter, LockScreenConfig.getRecentOnlineCount(),
                                    new ExploreLoader.LoadCallback() {
                                        @Override
                                        public void onLoaded(List<AppStatus> statusList) {
                                            // The list is cleared and refilled rather than
                                            // replaced, because the adapter holds no copy and
                                            // reads recentUsers directly.
                                            recentUsers.clear();
                                            recentUsers.addAll(statusList);
                                            recentList.getAdapter().notifyDataSetChanged();
                                            recentList.setVisibility(View.VISIBLE);
                                            statusText.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onFailed(AppError e) {
                                            refreshButton.setVisibility(View.VISIBLE);
                                            // Checks run in order. An empty message is unknown, a
                                            // host-resolution failure is a network error, and a
                                            // message containing the location marker is a location
                                            // failure. Anything else is unknown. The refresh
                                            // button is shown in every case so the user can retry.
                                            if (TextUtils.isEmpty(e.getMessage())) {
                                                statusText.setText(R.string.error_unkown);
                                                Analytics.logEvent("LockScreen_RecentlyOnline_LoadFailed", "Reason", "Unknown Error");
                                            } else if (e.getMessage().contains("Unable to resolve host")) {
                                                statusText.setText(R.string.error_network);
                                                Analytics.logEvent("LockScreen_RecentlyOnline_LoadFailed", "Reason", "Network Error");
                                            } else if (e.getMessage().contains("lctn_lo=")) {
                                                statusText.setText(R.string.error_location_failed);
                                                Analytics.logEvent("LockScreen_RecentlyOnline_LoadFailed", "Reason", "Location Failed");
                                            } else {
                                                statusText.setText(R.string.error_unkown);
                                                Analytics.logEvent("LockScreen_RecentlyOnline_LoadFailed", "Reason", "Unknown Error");
                                            }
                                        }
                                    });
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the home key code and passes all other keys to the default handling.
        return keyCode == KeyEvent.KEYCODE_HOME || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // Releases each loaded status before the activity goes away. The null checks cover a
        // destroy that happens before onCreate assigned the list.
        if (recentUsers != null) {
            for (AppStatus userStatus : recentUsers) {
                userStatus.release();
            }
        }

        if (portraitHolders != null) {
            for (PortraitViewHolder holder : portraitHolders) {
                holder.getPortraitView().release();
            }
        }
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // Listening with an event mask of 0 stops call-state callbacks to this listener,
            // matching the registration in onCreate.
            telephonyManager.listen(phoneStateListener, 0);
        }

        IMApplication.notificationCenter.removeObservers(this);
        if (expressAdView != null) {
            expressAdView.destroy();
        }
        // Matches the registerReceiver call in onCreate. It runs unconditionally, so it relies on
        // onCreate having reached that registration.
        unregisterReceiver(timeTickReceiver);
        if (popupMenu != null) {
            // Dismissing an open popup prevents the window from being leaked past the activity.
            popupMenu.dismiss();
        }
        cleanUp();
        super.onDestroy();
    }

    private void bindViews() {
        menuButton = (ImageView) findViewById(R.id.lock_screen_menu);
        slidingLayout = (SlidingFinishRelativeLayout) findViewById(R.id.slidingFinishLayout);
        timeView = (TextView) findViewById(R.id.lock_screen_time_origin);
        dateView = (TextView) findViewById(R.id.lock_screen_date_origin);
        recentList = (RecyclerView) findViewById(R.id.list_recent_online);
        adContainer = (LinearLayout) findViewById(R.id.lock_screen_advertisement_container);
        hideButton = (AppCompatTextView) findViewById(R.id.tv_hide);

        recentLayout = (LinearLayout) findViewById(R.id.ly_recent_online);
        recentStateLayout = (RelativeLayout) findViewById(R.id.rl_recycler_view_state);
        statusText = (AppCompatTextView) findViewById(R.id.tv_recycler_view_state);
        refreshButton = (AppCompatImageView) findViewById(R.id.iv_refresh);

        // Runs here because it needs adContainer, which is bound just above.
        loadNativeAd();
    }

    private void loadNativeAd() {
        if (AdManager.getInstance().isLockScreenAdEnabled()) {
            // Built on the application context instead of the activity.
            expressAdView = new ExpressAdView(BaseApplication.getContext(), "Msg_A(ExpressAds)Fuse");
            adContainer.removeAllViews();
            adContainer.addView(expressAdView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            expressAdView.setExpressAdViewListener(new ExpressAdView.ExpressAdViewListener() {

                @Override
                public void onAdShown(ExpressAdView expressAdView) {
                    Analytics.logEvent("NativeAds_LockScreen_Show");
                    Analytics.logEvent("NativeAds_LockScreen_Show");
                    try {
                        AutopilotEvents.logTopicEvent("topic-1505291075400", "nativeads_lockscreen_adshow");
                    } catch (Exception e) {
                        e.printStackTrace();
                        HSLog.e(e.toString());
                    }
                }

                @Override
                public void onAdClicked(ExpressAdView expressAdView) {
                    Analytics.logEvent("NativeAds_LockScreen_Clicked");
                    Analytics.logEvent("NativeAds_LockScreen_Clicked");
                    AutopilotEvents.logTopicEvent("topic-1505291075400", "nativeads_lockscreen_adclick");
                }
            });

            Analytics.logEvent("NativeAds_LockScreen_Loading");
            Analytics.logEvent("NativeAds_LockScreen_Loading");
            // When ads are enabled the container is shown. When disabled it is INVISIBLE, which
            // keeps its space. The free-ads event handled in onCreate uses GONE, which collapses
            // it.
            adContainer.setVisibility(View.VISIBLE);
        } else {
            adContainer.setVisibility(View.INVISIBLE);
        }
    }

    private void showPopupMenu(Context context, View view) {

        // Inflated and configured only on the first tap. Later taps just show the same window
        // again.
        if (popupMenu == null) {

            View contentView = LayoutInflater.from(context).inflate(R.layout.lock_screen_popup_menu_view, null);
            TextView settingsText = (TextView) contentView.findViewById(R.id.tv_settings);
            settingsText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu is closed before leaving, so the popup is not still attached when
                    // finish destroys the activity.
                    if (popupMenu != null) {
                        popupMenu.dismiss();
                    }
                    Analytics.logEvent("LockScreen_SettingsBtn_Clicked");
                    ActivityHelper.openSettings(LockScreenActivity.this);
                    finish();
                }
            });
            popupMenu = new PopupWindow(contentView);
            popupMenu.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupMenu.setFocusable(true);
            popupMenu.setOutsideTouchable(true);
            // A non-null background is what lets an outside-touchable PopupWindow close on outside
            // taps on older platforms. An empty BitmapDrawable supplies one without drawing
            // anything.
            popupMenu.setBackgroundDrawable(new BitmapDrawable());
            popupMenu.update();
        }

        if (!popupMenu.isShowing()) {
            int menuMarginRight = getResources().getDimensionPixelSize(R.dimen.lock_popmenu_margin_right);
            int menuYOffset = getResources().getDimensionPixelOffset(R.dimen.lock_screen_menu_to_top_height);
            // Unary minus binds before the shift, so the sum is negated and then halved with an
            // arithmetic shift. For example, height 48 and offset 20 give -68 >> 1 = -34. An odd
            // sum such as 69 gives -35, rounding toward negative infinity.
            popupMenu.showAsDropDown(view, -menuMarginRight, -(view.getHeight() + menuYOffset) >> 1);
        }
    }

    private void updateClock() {

        // Reads the system 12/24-hour setting. Only the exact value "24" selects the 24-hour
        // pattern; null or any other value falls back to 12-hour.
        String timeFormat = android.provider.Settings.System.getString(this.getContentResolver(), android.provider.Settings.System.TIME_12_24);

        SimpleDateFormat sdf = new SimpleDateFormat();
        String hour;
        if ("24".equals(timeFormat)) {
            sdf.applyPattern("HH");
            hour = sdf.format(new Date());
        } else {
            // The 12-hour pattern gives a zero-padded 01 to 12 with no AM/PM marker. For example,
            // 13:05 shows the hour as "01" and the minutes as "05".
            sdf.applyPattern("hh");
            hour = sdf.format(new Date());
        }
        sdf.applyPattern("mm");
        String minutes = sdf.format(new Date());
        String dayOfMonth = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        // The day and month names come from the device locale in short form, and the day of the
        // month is not zero-padded.
        String week = Calendar.getInstance().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
        String month = Calendar.getInstance().getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
        timeView.setText(getString(R.string.time_format_hh_mm, hour, minutes));
        dateView.setText(getString(R.string.date_format_week_mmm_dd, week, month, dayOfMonth));
    }

    /**
     * Keeps the typed portrait view so the adapter and onDestroy can reach it without casting
     * itemView.
     */
    class PortraitViewHolder extends RecyclerView.ViewHolder {
        private IMPortraitView portraitView;

        PortraitViewHolder(IMPortraitView itemView) {
            super(itemView);
            portraitView = itemView;
        }

        public IMPortraitView getPortraitView() {
            return portraitView;
        }
    }

    private class PortraitAdapter extends RecyclerView.Adapter<PortraitViewHolder> {

        @Override
        public PortraitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each holder gets a fixed square of portraitSize and is recorded in portraitHolders
            // for release in onDestroy.
            IMPortraitView portraitView = new IMPortraitView(LockScreenActivity.this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(portraitSize, portraitSize);
            portraitView.setLayoutParams(layoutParams);
            portraitView.setRound(true);
            PortraitViewHolder holder = new PortraitViewHolder(portraitView);
            portraitHolders.add(holder);
            return holder;
        }

        @Override
        public void onBindViewHolder(PortraitViewHolder holder, int position) {
            final IMPortraitView portraitView = holder.getPortraitView();
            final UserInfo userInfo = recentUsers.get(position).getUserInfo();
            // Holders are recycled, so the placeholder image is set first to replace any previous
            // user's picture before the new user info is applied.
            portraitView.setImageResource(R.drawable.anoymoususer);
            portraitView.setUserInfo(userInfo);
            portraitView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Analytics.logEvent("LockScreen_NearbyList_Head_Clicked");
                    Map<String, String> params = new HashMap<>();
                    AutopilotEvents.logEvent("lbsview_profile");
                    params.put("From", "RecentlyOnline");
                    Analytics.logEvent("LBSView_Profile", params);
                    AutopilotEvents.logTopicEvent("topic-1505291075400", "nativeads_lockscreen_userclick");
                    AutopilotEvents.logTopicEvent("topic-1505291075400", "nativeads_lockscreen_recentlyonlineprofile");
                    // Opens the tapped user's profile and then finishes, so the lock screen does
                    // not sit behind the profile screen.
                    ActivityHelper.openProfile(LockScreenActivity.this, userInfo, ActivityHelper.ProfileSource.LockScreen, ActivityHelper.ProfileAction.MiniChat_FromNearbyProfile_Message_Clicked, false);
                    LockScreenActivity.this.finish();
                }
            });
            portraitView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    IMPortraitView portraitView = (IMPortraitView) v;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Tints the portrait while pressed and clears the tint on release or
                            // cancel.
                            portraitView.setColorFilter(ContextCompat.getColor(LockScreenActivity.this, R.color.color_lock_screen_portrait_pressed));
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            portraitView.clearColorFilter();
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the click listener above
                    // still receives the tap.
                    return false;
                }
            });
        }

        @Override
        public int getItemCount() {
            // Caps the row at the configured count even if the loader returned more. For example,
            // a limit of 6 with 8 loaded shows 6, and 3 loaded shows 3.
            return Math.min(LockScreenConfig.getRecentOnlineCount(), recentUsers.size());
        }
    }

    /**
     * Adds a gap to the left of every item except the first, plus the given spacing above and
     * below each item. The vertical spacing is what recentMinHeight accounts for.
     */
    private class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        int spacing;

        SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildLayoutPosition(view);
            if (position == 0) {
                outRect.left = 0;
            } else {
                // Reads the left gap from the same dimension resource that onCreate passes in as
                // spacing, so both values match as long as they share that resource.
                outRect.left = getResources().getDimensionPixelSize(R.dimen.lock_screen_recent_online_item_margin);
            }
            outRect.right = 0;
            outRect.top = spacing;
            outRect.bottom = spacing;
        }
    }
}
