/*
 * Applies colour and dimension resources to a screen's containers. The toolbar gets only a
 * background; the credits box gets a background and equal padding on all four sides.
 */
package com.galmelin.instamessage.free.util;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galmelin.instamessage.free.R;

/** Gives the containers of the app's screens their colours and spacing. */
public class LayoutStyler {
    public static void styleToolbarContainer(RelativeLayout container) {
        container.setBackgroundResource(R.color.toolbar_background);
    }

    public static void styleCreditsContainer(LinearLayout container) {
        // getDimensionPixelSize rounds the dimension to whole pixels for the current density.
        int padding = container.getResources().getDimensionPixelSize(R.dimen.credits_padding);
        container.setBackgroundResource(R.color.credits_background);
        container.setPadding(padding, padding, padding, padding);
    }
}
