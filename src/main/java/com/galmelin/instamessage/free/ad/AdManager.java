/*
 * A single shared instance answers ad questions from the billing state and the remote config. It
 * also keeps an in-memory flag for the album ad page, which that page's create and destroy hooks
 * set and clear.
 */
package com.galmelin.instamessage.free.ad;

import com.tormerio.commons.config.HSConfig;

import billing.Billing;

/** Decides where ads show, and knows while the album ad page is open. */
public class AdManager {
    private static final AdManager instance = new AdManager();
    private boolean albumAdActivityShowing;

    public static AdManager getInstance() {
        return instance;
    }

    /** True once the user bought the ads-free product. */
    public boolean isAdsFree() {
        return Billing.isPurchased(Billing.ADS_FREE);
    }

    /** The lock screen shows an ad when the config turns it on and the user is not ads-free. */
    public boolean isLockScreenAdEnabled() {
        // Both conditions must hold. The config counts as off when its key is missing, and a
        // bought ADS_FREE product turns the ad off even when the config enables it.
        return HSConfig.getBoolean(false, "Ads", "LockScreen", "Enable") && !isAdsFree();
    }

    public void onAlbumAdActivityCreated() {
        // Kept in memory only, so the flag starts false with each process and stays right only if
        // the page calls both hooks.
        albumAdActivityShowing = true;
    }

    public void onAlbumAdActivityDestroyed() {
        albumAdActivityShowing = false;
    }

    public boolean isAlbumAdActivityShowing() {
        return albumAdActivityShowing;
    }
}
