/*
 * An abstract factory for native ads and their container views, whose shared instance comes from
 * NativeAdsManager, so NativeAdsManager must be a subclass of it. Ad creation reports failure
 * through a checked exception carrying only a message.
 */
package com.tormerio.nativeads.base.api;

import android.content.Context;
import android.view.View;

import com.tormerio.nativeads.base.NativeAdsManager;

public abstract class HSNativeAdFactory {
    
    /**
     * Synchronized on the class object and delegates to the manager singleton; the manager decides
     * whether the instance is shared.
     */
    public static synchronized HSNativeAdFactory getInstance() {
        return NativeAdsManager.getInstance();
    }
    
    /**
     * Placements are varargs, so a caller may pass zero or more of them; failure is signalled by
     * throwing rather than by returning null.
     */
    public abstract HSNativeAd createAd(Context context, HSNativeAd.AdType adType, float imageWidthHeightRatio, String imageNameInConfig, NativeAdListener nativeAdListener, String... placements) throws HSCreateAdFailedException;
    
    public abstract HSNativeAdContainerView createContainerView(Context context, View containerView);

    
    public static class HSCreateAdFailedException extends Exception {
        public HSCreateAdFailedException(String message) {
            super(message);
        }
    }
    
}
