/*
 * Shows a native ad full screen inside one LinearLayout, taking the ad from a static field that
 * has to be set before the activity starts. onCreate inflates the layout and calls addAdView.
 * addAdView hooks up click reporting, builds the ad view through AdViewFactory at the size named
 * in the vendor config, and reports the display. finish reports the close, and onDestroy clears
 * the field, so a later launch without a newly set ad shows an empty layout.
 */
package com.bravoria.adadapter.NativeInterstitialAdapter;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.bravoria.adadapter.Ad;
import com.bravoria.adadapter.R;
import com.bravoria.adadapter.NativeAd;
import com.bravoria.adadapter.NativeInterstitialAdapter.UI.AdViewFactory;
import com.eltevia.ui.activity.BaseActivity;

public class AcbNativeInterstitialActivity extends BaseActivity {

    /**
     * Shared by every instance and set by NativeInterstitialAd.show(). addAdView shows nothing
     * while it is null, and onDestroy clears it.
     */
    static NativeInterstitialAd nativeAd;
    private LinearLayout rootView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features have to be requested before setContentView adds content, so this call
        // must stay ahead of the next line.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_native_interstitial_ads);
        rootView = (LinearLayout) findViewById(R.id.root_view);
        addAdView();
    }


    /**
     * Clears the static reference so the ad can be garbage collected.
     */
    @Override
    protected void onDestroy() {
        nativeAd = null;
        super.onDestroy();
    }

    @Override
    public void finish() {
        // The close is reported only while the ad is still held.
        if (nativeAd != null) {
            nativeAd.onClosed();
        }
        super.finish();
    }

    private void addAdView() {
        if (nativeAd != null) {
            NativeAd innerAd = nativeAd.getNativeAd();
            // Returns before the layout is cleared and before onDisplayed, so a wrapper with no
            // inner ad leaves the inflated layout untouched and reports no display.
            if (innerAd == null) {
                return;
            }
            innerAd.setClickListener(new NativeAd.ClickListener() {
                @Override
                public void onAdClicked(Ad ad) {
                    // Reads the static field when the click happens, so clicks that arrive after
                    // onDestroy cleared it are dropped.
                    if (nativeAd != null) {
                        nativeAd.onClicked();
                    }
                }
            });

            // Clears whatever the layout placed in the root, so the ad view ends up as its only
            // child.
            rootView.removeAllViews();
            String size = nativeAd.getVendorConfig().getSize();

            View adView = AdViewFactory.createAdView(
                    this, rootView,
                    AdViewFactory.Size.fromString(size), nativeAd);
            rootView.addView(adView);

            // Reported only after the view has been added to the layout.
            nativeAd.onDisplayed();
        }
    }
}
