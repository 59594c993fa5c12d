/*
 * Hosts a publisher's ad layout inside one of three wrapper groups: an AdMob app-install view, an
 * AdMob content view, or a plain FrameLayout for other vendors. Each fill method empties and hides
 * the other two groups and removes every child of this view. It then puts the container view,
 * sized from its own layout params or WRAP_CONTENT, into the chosen group and adds that group
 * back. The AdMob fills hand the asset views inherited from the base class to the SDK view before
 * binding the ad. nativeAd records the ad that last registered this container.
 */
package com.tormerio.nativeads.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.tormerio.commons.utils.HSLog;
import com.tormerio.nativeads.base.utils.AdmobSdkChecker;
import com.tormerio.nativeads.base.api.HSNativeAdContainerView;
import com.tormerio.nativeads.base.api.HSNativeAdPrimaryView;

public class NativeAdContainerView extends HSNativeAdContainerView {

    private static final String HS_LOG_NATIVE_AD_CONTAINER_VIEW = "HSLog.NativeAdContainerView";

    /**
     * All three wrapper groups are created lazily on first use and then reused, emptied, on later
     * fills.
     */
    private FrameLayout commonGroupView;
    private NativeAppInstallAdView appInstallAdView;
    private NativeContentAdView contentAdView;
    /**
     * Set by NativeAd.registerViewWithClickables and read there to unbind the previous ad before
     * rebinding.
     */
    private NativeAd nativeAd;

    public NativeAdContainerView(final Context context, View containerView) {
        super(context, containerView);
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public NativeAd getNativeAd() {
        return this.nativeAd;
    }

    @Override
    public View getContainerView() {
        return this.containerView;
    }

    @Override
    public View getAdTitleView() {
        return this.adTitleView;
    }

    @Override
    public View getAdSubTitleView() {
        return this.adSubTitleView;
    }

    @Override
    public View getAdBodyView() {
        return this.adBodyView;
    }

    @Override
    public View getAdActionView() {
        return this.adActionView;
    }

    @Override
    public ViewGroup getAdChoiceView() {
        return this.adChoiceView;
    }

    @Override
    public ImageView getAdIconView() {
        return this.adIconView;
    }

    @Override
    public HSNativeAdPrimaryView getAdPrimaryView() {
        return this.adPrimaryView;
    }

    public void fillAppInstalledGroup(NativeAppInstallAd appInstallAd, Context context) {
        // With the AdMob SDK missing, debug builds throw so the problem is visible, and other
        // builds return without changing the layout.
        if (!AdmobSdkChecker.isAvailable()) {
            if (HSLog.isDebugging()) {
                HSLog.debug(HS_LOG_NATIVE_AD_CONTAINER_VIEW, "fillAppInstalledGroup(), AdmobNativeAd SDK is not Found! Return!");
                throw new RuntimeException("Admob SDK is not found");
            } else {
                return;
            }
        }

        // Checked after the SDK test, so a missing SDK in a debug build throws even when the
        // arguments are null.
        if (containerView == null || appInstallAd == null) {
            HSLog.debug(HS_LOG_NATIVE_AD_CONTAINER_VIEW, "fillAppInstalledGroup(), containerView is null Or appInstallAd is null! Return!");
            return;
        }

        if (contentAdView != null) {
            contentAdView.removeAllViews();
            contentAdView.setVisibility(View.GONE);
        }

        if (commonGroupView != null) {
            commonGroupView.removeAllViews();
            commonGroupView.setVisibility(View.GONE);
        }

        // The other groups are emptied first because containerView can have only one parent;
        // addView below would throw IllegalStateException if it were still inside another group.
        removeAllViews();

        if (appInstallAdView == null) {
            appInstallAdView = new NativeAppInstallAdView(context);
        } else {
            appInstallAdView.removeAllViews();
        }

        if (adTitleView != null) {
            appInstallAdView.setHeadlineView(adTitleView);
        }

        if (adBodyView != null) {
            appInstallAdView.setBodyView(adBodyView);
        }

        if (adActionView != null) {
            appInstallAdView.setCallToActionView(adActionView);
        }

        if (adIconView != null) {
            // Here the icon is registered as the app-install icon, while fillContentGroup
            // registers the same view as the content ad's logo.
            appInstallAdView.setIconView(adIconView);
        }

        if (adPrimaryView != null) {
            //Image
            ImageView imageView = adPrimaryView.getNormalImageView();
            if (imageView != null) {
                appInstallAdView.setImageView(imageView);
            }
        }

        // Bound after the asset views are set, so the ad registers them.
        appInstallAdView.setNativeAd(appInstallAd);

        ViewGroup.LayoutParams layoutParams = containerView.getLayoutParams();
        // Example: with no layout params, both the wrapper and this view use WRAP_CONTENT; with
        // params of MATCH_PARENT by 300, both use those same values.
        int width = layoutParams == null ? ViewGroup.LayoutParams.WRAP_CONTENT :  layoutParams.width ;
        int height = layoutParams == null ? ViewGroup.LayoutParams.WRAP_CONTENT :  layoutParams.height ;
        appInstallAdView.addView(containerView, width, height);
        appInstallAdView.setVisibility(View.VISIBLE);
        addView(appInstallAdView, layoutParams == null ? ViewGroup.LayoutParams.WRAP_CONTENT : layoutParams.width, layoutParams == null ? ViewGroup.LayoutParams.WRAP_CONTENT : layoutParams.height);
    }

    /**
     * Same steps as fillAppInstalledGroup, but for a content ad, and the app-install group is the
     * one hidden.
     */
    public void fillContentGroup(NativeContentAd contentAd, Context context) {
        if (!AdmobSdkChecker.isAvailable()) {
            if (HSLog.isDebugging()) {
                HSLog.debug(HS_LOG_NATIVE_AD_CONTAINER_VIEW, "fillContentGroup(), AdmobNativeAd SDK is not Found! Return!");
                throw new RuntimeException("Admob SDK is not found");
            } else {
                return;
            }
        }

        if (containerView == null || contentAd == null) {
            HSLog.debug(HS_LOG_NATIVE_AD_CONTAINER_VIEW, "fillContentGroup(), containerView is null Or contentAd is null! Return!");
            return;
        }

        if (appInstallAdView != null) {
            appInstallAdView.removeAllViews();
            appInstallAdView.setVisibility(View.GONE);
        }

        if (commonGroupView != null) {
            commonGroupView.removeAllViews();
            commonGroupView.setVisibility(View.GONE);
        }

        removeAllViews();

        if (contentAdView == null) {
            contentAdView = new NativeContentAdView(context);
        } else {
            contentAdView.removeAllViews();
        }

        if (adTitleView != null) {
            contentAdView.setHeadlineView(adTitleView);
        }

        if (adBodyView != null) {
            contentAdView.setBodyView(adBodyView);
        }

        if (adActionView != null) {
            contentAdView.setCallToActionView(adActionView);
        }

        if (adIconView != null) {
            contentAdView.setLogoView(adIconView);
        }

        if (adPrimaryView != null) {
            //Image
            ImageView imageView = adPrimaryView.getNormalImageView();
            if (imageView != null) {
                contentAdView.setImageView(imageView);
            }
        }

        // Bound after the asset views are set, so the ad registers them.
        contentAdView.setNativeAd(contentAd);

        ViewGroup.LayoutParams layoutParams = containerView.getLayoutParams();
        int width = layoutParams == null ? ViewGroup.LayoutParams.WRAP_CONTENT :  layoutParams.width ;
        int height = layoutParams == null ? ViewGroup.LayoutParams.WRAP_CONTENT :  layoutParams.height ;
        contentAdView.addView(containerView, width, height);
        contentAdView.setVisibility(View.VISIBLE);
        addView(contentAdView, layoutParams == null ? ViewGroup.LayoutParams.WRAP_CONTENT : layoutParams.width, layoutParams == null ? ViewGroup.LayoutParams.WRAP_CONTENT : layoutParams.height);
    }

    /**
     * Used for every vendor by NativeAd.registerViewWithClickables. It does not check the SDK and
     * registers no assets, and it hides both AdMob groups, so a later AdMob fill must run again to
     * restore tracking.
     */
    public void fillCommonGroup(Context context) {
        if (containerView == null) {
            HSLog.debug(HS_LOG_NATIVE_AD_CONTAINER_VIEW, "fillCommonGroup(), containerView is null! Return!");
            return;
        }

        if (appInstallAdView != null) {
            appInstallAdView.removeAllViews();
            appInstallAdView.setVisibility(View.GONE);
        }

        if (contentAdView != null) {
            contentAdView.removeAllViews();
            contentAdView.setVisibility(View.GONE);
        }

        removeAllViews();

        if (commonGroupView == null) {
            commonGroupView = new FrameLayout(context);
        } else {
            commonGroupView.removeAllViews();
        }

        ViewGroup.LayoutParams layoutParams = containerView.getLayoutParams();
        int width = layoutParams == null ? ViewGroup.LayoutParams.WRAP_CONTENT :  layoutParams.width ;
        int height = layoutParams == null ? ViewGroup.LayoutParams.WRAP_CONTENT :  layoutParams.height ;
        commonGroupView.addView(containerView, width, height);
        commonGroupView.setVisibility(View.VISIBLE);
        addView(commonGroupView, layoutParams == null ? ViewGroup.LayoutParams.WRAP_CONTENT : layoutParams.width, layoutParams == null ? ViewGroup.LayoutParams.WRAP_CONTENT : layoutParams.height);
    }
}
