/*
 * Screen that loads one native ad for the album placement and shows it, with a retry button when
 * nothing arrives. onCreate plays a slide-in animation, enables swipe gestures if the config
 * allows, reads the album mode, starts the load, and registers with AdManager and the application
 * notification center. When the load finishes, the first ad is bound into a container view and
 * added to the root layout, and another ad is preloaded. onDestroy undoes each registration, and
 * the back button and back press play a matching slide-out animation.
 */
package com.galmelin.instamessage.free.ad;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmelin.instamessage.free.R;
import com.galmelin.instamessage.free.activity.IMApplication;
import com.galmelin.instamessage.free.config.ConfigUtils;
import com.galmelin.instamessage.free.config.LockScreenConfig;
import com.tormerio.commons.utils.HSLog;
import com.eltevia.ui.view.IMFlashButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import com.bravoria.adadapter.ContainerView.AcbNativeAdIconView;
import com.bravoria.adadapter.ContainerView.AcbNativeAdPrimaryView;
import com.bravoria.adadapter.NativeAd;
import com.eltevia.app.BaseApplication;
import com.tormerio.app.analytics.Analytics;
import com.tormerio.commons.utils.AppError;

public class PersonaAlbumADActivity extends com.eltevia.ui.activity.BaseActivity {
    /**
     * Public and static, so it can be read without an activity instance; it is overwritten from
     * ConfigUtils on each onCreate.
     */
    public static int adAlbumMode;
    /**
     * Stays null when gesture-back is disabled in the config, which dispatchTouchEvent checks for.
     */
    private GestureDetector gestureDetector;
    /**
     * Replaced by each retry, so onDestroy cancels only the most recent load.
     */
    private net.vallara.ads.nativead.NativeAdLoader adLoader;
    /**
     * Set only once an ad is shown, which is why onDestroy checks it for null.
     */
    private IMFlashButton actionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.persona_album_ads_activity);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

        initGestureDetector();
        initAlbumConfig();

        findViewById(R.id.ad_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        loadNativeAds();
        AdManager.getInstance().onAlbumAdActivityCreated();
        // Closes the screen when the native-ads-free event is posted; the observer is keyed by
        // this activity and removed in onDestroy.
        IMApplication.notificationCenter.addObserver(this,
                "EVENT_NATIVE_ADS_FREE_SUCCESSED", new Observer() {
                    @Override
                    public void update(Observable o, Object data) {
                        finish();
                    }
                });
    }

    private void initAlbumConfig() {
        adAlbumMode = ConfigUtils.getAdAlbumMode(BaseApplication.getContext());
    }

    private void loadNativeAds() {
        // The same placement name is passed to preload below.
        adLoader = new net.vallara.ads.nativead.NativeAdLoader(this, "Msg_A(NativeAds)AlbumSwitch");
        com.tormerio.app.analytics.Analytics.logEvent("NativeAds_Album_Loading");
        Analytics.logEvent("NativeAds_Album_Loading");
        adLoader.load(1, new net.vallara.ads.nativead.NativeAdLoader.LoadListener() {
            // Ads accumulate across onAdReceived calls for this one load; each retry creates a new
            // listener with an empty list.
            private final ArrayList<NativeAd> adList = new ArrayList<>();

            @Override
            public void onAdReceived(net.vallara.ads.nativead.NativeAdLoader loader, List<NativeAd> ads) {
                adList.addAll(ads);
                HSLog.d("Msg_A(NativeAds)AlbumSwitch onAdReceived");
            }

            @Override
            public void onAdFinished(net.vallara.ads.nativead.NativeAdLoader loader, AppError error) {
                findViewById(R.id.progressbar).setVisibility(View.GONE);
                HSLog.d("Msg_A(NativeAds)AlbumSwitch onAdFinished adcount=" + (adList != null ? adList.size() : 0) + " " + error);
                // Zero ads, whether from an error or an empty fill, shows the retry view; tapping
                // it hides the view and starts a fresh load with a new loader.
                if (adList.isEmpty()) {
                    final View retryView = findViewById(R.id.retry);
                    retryView.setVisibility(View.VISIBLE);
                    retryView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            retryView.setVisibility(View.GONE);
                            loadNativeAds();
                        }
                    });
                } else {
                    com.tormerio.app.analytics.Analytics.logEvent("NativeAds_Album_loaded");
                    com.tormerio.app.analytics.Analytics.logEvent("NativeAds_Album_Show");
                    com.bravoria.autopilot.AutopilotEvents.logTopicEvent("topic-1505182559854", "nativeadslimit_ad_show");
                    Analytics.logEvent("NativeAds_Album_Loaded");
                    Analytics.logEvent("NativeAds_Album_Show");
                    // Only the first ad is displayed, even if more were received.
                    showNativeAd(adList.get(0));
                    net.vallara.ads.nativead.NativeAdLoader.preload(BaseApplication.getContext(), 1, "Msg_A(NativeAds)AlbumSwitch");
                }
            }
        });
        findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
    }

    private void showNativeAd(NativeAd nativeAd) {
        // The content is inflated without a parent and wrapped in a NativeAdContainerView, which
        // is handed each sub-view before fillNativeAd binds the ad to them.
        View view = View.inflate(this, R.layout.persona_album_ads_content, null);
        com.bravoria.adadapter.ContainerView.NativeAdContainerView containView = new com.bravoria.adadapter.ContainerView.NativeAdContainerView(this);
        containView.setContentView(view);
        AcbNativeAdIconView adIconView = (AcbNativeAdIconView) view.findViewById(
                R.id.ad_icon_container);

        AcbNativeAdPrimaryView adImageView = (AcbNativeAdPrimaryView) view.findViewById(
                R.id.ad_image_container);
        TextView adTitleView = (TextView) view.findViewById(R.id.ad_title);
        TextView adDescriptionView = (TextView) view.findViewById(R.id.ad_body);
        ViewGroup adChoiceView = (ViewGroup) view.findViewById(R.id.ad_choice);
        actionButton = (IMFlashButton) view.findViewById(R.id.ad_action);
        actionButton.setRepeatCount(6);
        actionButton.startFlash();

        ViewGroup.LayoutParams adImageLayoutParams = adImageView.getLayoutParams();
        // Gives the image a 360:204 shape relative to the screen width; on a screen 1080 pixels
        // wide the height is 1080 * 204 / 360 = 612 pixels, and integer division drops any
        // remainder.
        adImageLayoutParams.height = getResources().getDisplayMetrics().widthPixels * 204 / 360;
        adImageView.setLayoutParams(adImageLayoutParams);

        containView.setAdIconView(adIconView);
        containView.setAdPrimaryView(adImageView);
        containView.setAdTitleView(adTitleView);
        containView.setAdBodyView(adDescriptionView);
        containView.setAdChoiceView(adChoiceView);
        containView.setAdActionView(actionButton);

        containView.fillNativeAd(nativeAd);
        nativeAd.setClickListener(new NativeAd.ClickListener() {

            @Override
            public void onAdClicked(com.bravoria.adadapter.Ad ad) {
                com.tormerio.app.analytics.Analytics.logEvent("NativeAds_Album_Clicked");
                com.bravoria.autopilot.AutopilotEvents.logTopicEvent("topic-1505182559854", "nativeadslimit_ad_click");
                Analytics.logEvent("NativeAds_Album_Clicked");
            }
        });
        ((ViewGroup) findViewById(R.id.root_view)).addView(containView, 0);
    }

    private void initGestureDetector() {
        boolean gestureBackOpen = LockScreenConfig.isAdAlbumGestureBackOpen();
        HSLog.d("PersonaAlbumADActivity", "isAdAlbumGestureBackOpen = " + gestureBackOpen);
        if (gestureBackOpen) {
            gestureDetector = new GestureDetector(this, new GestureBackListener());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector sees every touch first, and an event it reports as handled is consumed and
        // never reaches the views.
        boolean isGestureOperation = gestureDetector != null && gestureDetector.onTouchEvent(event);

        if (isGestureOperation) {
            HSLog.d("PersonaAlbumADActivity", "Album ad dispatchTouchEvent gesture operation");
            return true;
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    private class GestureBackListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean isHandled;
            // A null start or end event falls through to the default handler. The thresholds are
            // raw values: more than 20 px of horizontal travel and more than 500 px/s of
            // horizontal speed. For example, a fling from x=100 to x=300 at 800 px/s goes back,
            // while the same fling leftward is swallowed.
            if (e1 == null || e2 == null) {
                isHandled = super.onFling(e1, e2, velocityX, velocityY);
            } else if (e1.getX() - e2.getX() > 20 && Math.abs(velocityX) > 500) {
                // a fast left swipe is consumed without any action
                isHandled = true;
            } else if (e2.getX() - e1.getX() > 20 && Math.abs(velocityX) > 500) {
                // a fast right swipe goes back
                onBackPressed();
                isHandled = true;
            } else {
                isHandled = super.onFling(e1, e2, velocityX, velocityY);
            }
            return isHandled;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super so that the exit slides right, mirroring the entrance.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onDestroy() {
        // adLoader is set during onCreate, so it is cancelled without a null check.
        adLoader.cancel();
        gestureDetector = null;
        if (actionButton != null) {
            actionButton.stopFlash();
        }
        IMApplication.notificationCenter.removeObservers(this);
        // Pairs with the onAlbumAdActivityCreated call made in onCreate.
        AdManager.getInstance().onAlbumAdActivityDestroyed();
        super.onDestroy();
    }
}
