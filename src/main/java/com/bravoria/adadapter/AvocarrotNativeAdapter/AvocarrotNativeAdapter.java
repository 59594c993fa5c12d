/*
 * Loads native ads through AvocarrotCustom using two placement ids and the configured load count.
 * The listener wraps each non-null CustomModel in an AvocarrotNativeAd and reports the list
 * through notifyLoaded; an empty or null result or an SDK error goes to notifyFailed. initSDK
 * gates support on the SDK class being present and API level 9 or higher. The avocarrotAd field is
 * created on each load and cleared in destroy.
 */
package com.bravoria.adadapter.AvocarrotNativeAdapter;

import android.content.Context;
import android.os.Build;

import com.bravoria.adadapter.AcbAdapterConfig;
import com.bravoria.adadapter.AcbBaseAdapter;
import com.avocarrot.androidsdk.AdError;
import com.avocarrot.androidsdk.AvocarrotCustom;
import com.avocarrot.androidsdk.AvocarrotCustomListener;
import com.avocarrot.androidsdk.CustomModel;
import com.tormerio.commons.utils.AppError;
import com.tormerio.commons.utils.AppLog;

import java.util.ArrayList;
import java.util.List;

public class AvocarrotNativeAdapter extends AcbBaseAdapter {

    private AvocarrotCustom avocarrotAd;

    public AvocarrotNativeAdapter(Context context, AcbAdapterConfig acbAdapterConfig) {
        super(context, acbAdapterConfig);
    }

    @Override
    public void configureLoadPolicy() {
        adapterConfig.setLoadPolicy(1800, 4, 1);
    }

    /**
     * Returns false if AvocarrotCustom cannot be loaded or the API level is below GINGERBREAD (9);
     * otherwise it returns true.
     */
    public static boolean initSDK(Context context) {
        boolean supported = false;
        try {
            Class.forName("com.avocarrot.androidsdk.AvocarrotCustom");
        } catch (ClassNotFoundException e) {
            return supported;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
        {
            AppLog.error("Failed to Create Ad, The Android version wasn't supported! Facebook support version is 9");
        }
        else
        {
            supported = true;
        }
        return supported;
    }

    @Override
    public void load() {
        // Both ids are passed to the AvocarrotCustom constructor in order, so fewer than two fail
        // early with code 12.
        if (adapterConfig.getPlacementIds().length < 2) {
            AppLog.error("Avocarrot Adapter onLoad() must have two placementIds");
            notifyFailed(new AppError(12, "App id not set"));
            return;
        }
        avocarrotAd = new AvocarrotCustom(context, adapterConfig.getPlacementIds()[0], adapterConfig.getPlacementIds()[1]);
        // Sandbox mode and full logging follow AppLog's debugging flag.
        avocarrotAd.setSandbox(AppLog.isDebugging());
        if (AppLog.isDebugging()) {
            avocarrotAd.setLogger(true, "ALL");
        }
        avocarrotAd.setListener(new AvocarrotCustomListener() {
            @Override
            public void onAdLoaded(List<CustomModel> ads) {
                super.onAdLoaded(ads);
                // A null or empty list fails with code 3. Null entries are skipped, so a list made
                // only of nulls is still reported through notifyLoaded, as an empty list.
                if (ads != null && ads.size() > 0 ) {
                    List list = new ArrayList<>();
                    for (CustomModel ad : ads) {
                        if (ad != null) list.add(new AvocarrotNativeAd(adapterConfig, context, ad));
                    }
                    notifyLoaded(list);
                }else{
                    notifyFailed(new AppError(3, "No avaible ad return"));
                }
            }

            @Override
            public void onAdError(AdError error) {
                super.onAdError(error);
                if (AppLog.isLoggable()) {
                    AppLog.debug("AdAdapter", "load ads fail : " + error);
                }
                notifyFailed(new AppError(6, "Avocarrot error : " + error));
            }
        });
        // Asks for adapterConfig.getLoadCount() ads in one request.
        avocarrotAd.loadAds(adapterConfig.getLoadCount());
    }

    @Override
    public void destroy() {
        super.destroy();
        // Clears and drops the SDK object so it is not reused after destroy.
        if (avocarrotAd != null) {
            avocarrotAd.clear();
            avocarrotAd = null;
        }
    }

}
