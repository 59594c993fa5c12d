/*
 * Native adapter that reuses the AdmobNativeAdapter loading and SDK setup unchanged and overrides
 * only configureLoadPolicy, passing its own three values to adapterConfig.setLoadPolicy.
 */
package com.bravoria.adadapter.AdxNativeAdapter;

import android.content.Context;

import com.bravoria.adadapter.AcbAdapterConfig;
import com.bravoria.adadapter.AdmobNativeAdapter.AdmobNativeAdapter;

public class AdxNativeAdapter extends AdmobNativeAdapter {

    public AdxNativeAdapter(Context context, AcbAdapterConfig adapterConfig) {
        super(context, adapterConfig);
    }

    public static boolean initSDK(Context context) {
        // SDK support is whatever the Admob native check reports.
        return AdmobNativeAdapter.initSDK(context);
    }

    @Override
    public void configureLoadPolicy() {
        adapterConfig.setLoadPolicy(3600, 100, 5);
    }

}
