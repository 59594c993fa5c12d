package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the Play services client library: services count as available when their package
 * is installed on the device.
 */
public class GooglePlayServicesUtil {
    public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";
    /** ConnectionResult.SUCCESS and SERVICE_MISSING. */
    private static final int SUCCESS = 0;
    private static final int SERVICE_MISSING = 1;

    /**
     * Checks installation only; the library also reports outdated, disabled or invalid services.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return SERVICE_MISSING;
        }
    }
}
