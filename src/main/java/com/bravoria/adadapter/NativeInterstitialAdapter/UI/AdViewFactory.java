/*
 * Picks a layout by Size and inflates it inside a NativeAdContainerView. It then registers the
 * layout's five ad views with the container by id, and hands the container the ad's native ad to
 * fill. The layout resources must hold views with these ids and types; a view of another type
 * makes its cast throw ClassCastException.
 */
package com.bravoria.adadapter.NativeInterstitialAdapter.UI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravoria.adadapter.ContainerView.AcbNativeAdIconView;
import com.bravoria.adadapter.ContainerView.AcbNativeAdPrimaryView;
import com.bravoria.adadapter.ContainerView.NativeAdContainerView;
import com.bravoria.adadapter.NativeInterstitialAdapter.NativeInterstitialAd;
import com.bravoria.adadapter.R;

/** Lays out an interstitial's native ad: icon, primary image, title, body and call to action. */
public class AdViewFactory {
    /** The interstitial's layout size, as its vendor config names it; any other name is LARGE. */
    public enum Size {
        SMALL(R.layout.native_interstitial_small), LARGE(R.layout.native_interstitial_large);

        private final int layoutId;

        Size(int layoutId) {
            this.layoutId = layoutId;
        }

        public static Size fromString(String name) {
            // Matching ignores case, so "small" and "Small" give SMALL, while null, "" or "medium"
            // give LARGE.
            return SMALL.name().equalsIgnoreCase(name) ? SMALL : LARGE;
        }
    }

    /** The ad in the layout of the given size, filling the root; taps on it are the ad's clicks. */
    public static View createAdView(Context context, ViewGroup root, Size size, NativeInterstitialAd ad) {
        NativeAdContainerView container = new NativeAdContainerView(context);
        // Inflating against the container without attaching lets the content take layout params
        // from the container, while setContentView is what adds it.
        View content = LayoutInflater.from(context).inflate(size.layoutId, container, false);
        container.setContentView(content);
        container.setAdIconView((AcbNativeAdIconView) content.findViewById(R.id.interstitial_icon));
        container.setAdPrimaryView((AcbNativeAdPrimaryView) content.findViewById(R.id.interstitial_image));
        container.setAdTitleView((TextView) content.findViewById(R.id.interstitial_title));
        container.setAdBodyView((NativeTextView) content.findViewById(R.id.interstitial_body));
        container.setAdActionView(content.findViewById(R.id.interstitial_action));
        // Every slot is registered before fillNativeAd receives the ad's native ad; keep new slots
        // above this line.
        container.fillNativeAd(ad.getNativeAd());
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return container;
    }
}
