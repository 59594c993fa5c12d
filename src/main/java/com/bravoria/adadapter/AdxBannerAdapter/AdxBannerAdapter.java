/*
 * Banner adapter that reuses the AdmobBannerAdapter loading and SDK setup unchanged and overrides
 * only configureLoadPolicy, passing its own three values to adapterConfig.setLoadPolicy.
 */
package com.bravoria.adadapter.AdxBannerAdapter;

import android.content.Context;

import com.bravoria.adadapter.AcbAdapterConfig;
import com.bravoria.adadapter.AdmobBannerAdapter.AdmobBannerAdapter;

public class AdxBannerAdapter extends AdmobBannerAdapter {

    public AdxBannerAdapter(Context context, AcbAdapterConfig adapterConfig) {
        super(context, adapterConfig);
    }

    public static boolean initSDK(Context context) {
        // SDK support is whatever the Admob banner check reports.
        return AdmobBannerAdapter.initSDK(context);
    }

    @Override
    public void configureLoadPolicy() {
        adapterConfig.setLoadPolicy(3600, 200, 5);
    }

}
