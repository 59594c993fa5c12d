/*
 * Reads the album ad mode as an integer from the remote config, giving 0 when the Ads/AlbumAd/Mode
 * key is absent.
 */
package com.galmelin.instamessage.free.config;

import android.content.Context;

import com.tormerio.commons.config.HSConfig;

public class ConfigUtils {
    /** How the album ad page is shown between albums, from the config's Ads/AlbumAd/Mode. */
    public static int getAdAlbumMode(Context context) {
        return HSConfig.getInteger(0, "Ads", "AlbumAd", "Mode");
    }
}
