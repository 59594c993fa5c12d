/*
 * Holds the settings for one banner ad (placement ID, location, bid floors and listener) on a
 * FrameLayout that wraps its content and is centred by its own layout params. getCPM reads the CPM
 * from the ad data the view holds.
 */
package com.tormerio.adcaffe.api;

import android.content.Context;
import android.location.Location;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.tormerio.adcaffe.banner.BannerAdData;

import java.util.ArrayList;
import java.util.List;

public class HSAdCaffeBannerView extends FrameLayout
{

    public HSAdCaffeBannerView(Context context)
    {
        super(context);

        this.setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        ));
    }

    public void setPlacementID(String placementId) {
        this.placementId = placementId;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * A null argument clears the floors. Any other list is copied, so the caller can change its
     * own list later without affecting this view.
     */
    public void setBidFloors(List<Double> bidFloors) {

        if (null == bidFloors) {
            this.bidFloors = null;
        } else {
            this.bidFloors = new ArrayList<>(bidFloors);
        }
    }

    public void setBannerListener(BannerListener listener) {
        this.bannerListener = listener;
    }

    public double getCPM() {
        // -1 is the marker for "no ad data held yet", so callers can tell it apart from a real CPM
        // of zero or more.
        return adData == null ? -1 : adData.getCpm();
    }

	/*
	 * Members
	 */

    private String placementId;
    private Location location;
    private List<Double> bidFloors;

    private BannerListener bannerListener;

    private BannerAdData adData;

    /*
     * Inner class
     */

    public interface BannerListener {}

}
