package com.bravoria.adadapter.NativeInterstitialAdapter;

import android.content.Context;
import android.content.Intent;

import com.bravoria.adadapter.NativeAd;

/**
 * Stand-in for the ad SDK's native interstitial ad: a native ad that is shown full screen by
 * {@link AcbNativeInterstitialActivity}, laid out for the size in its vendor config. show() hands
 * the ad to that activity, which tells the ad when it was displayed, clicked and closed; the ad
 * passes each on to its listener.
 */
public class NativeInterstitialAd {
    public interface InterstitialAdListener {
        void onAdDisplayed();

        void onAdClicked();

        void onAdClosed();
    }

    /** The ad network's settings for this ad: the size of its layout. */
    public static class VendorConfig {
        private final String size;

        VendorConfig(String size) {
            this.size = size;
        }

        public String getSize() {
            return size;
        }
    }

    private final NativeAd nativeAd;
    private final VendorConfig vendorConfig;
    private InterstitialAdListener listener;

    public NativeInterstitialAd(NativeAd nativeAd, String size) {
        this.nativeAd = nativeAd;
        this.vendorConfig = new VendorConfig(size);
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public VendorConfig getVendorConfig() {
        return vendorConfig;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Opens the interstitial screen with this ad. */
    public void show(Context context) {
        AcbNativeInterstitialActivity.nativeAd = this;
        context.startActivity(new Intent(context, AcbNativeInterstitialActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void onDisplayed() {
        if (listener != null) {
            listener.onAdDisplayed();
        }
    }

    public void onClicked() {
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    public void onClosed() {
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
