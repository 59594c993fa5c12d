/*
 * Runs a native interstitial end to end under Robolectric. show only records an activity start, so
 * the test builds the activity from that intent. It then checks the texts, the small layout's
 * image height of 160 dp converted by density within one pixel, and the listener's event order.
 * Finally it rebuilds the screen from the same intent after the first is destroyed.
 */
package com.bravoria.adadapter.NativeInterstitialAdapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravoria.adadapter.NativeAd;
import com.bravoria.adadapter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AcbNativeInterstitialActivityTest {

    @Test
    public void showsTheHandedAdInItsSizeAndReportsDisplayClickAndClose() {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> events = new ArrayList<>();
        // The second argument picks the small layout whose image height is checked below.
        NativeInterstitialAd ad = new NativeInterstitialAd(new NativeAd("Title", "Body", null, null, "Install"), "small");
        ad.setInterstitialAdListener(new NativeInterstitialAd.InterstitialAdListener() {
            public void onAdDisplayed() { events.add("displayed"); }
            public void onAdClicked() { events.add("clicked"); }
            public void onAdClosed() { events.add("closed"); }
        });
        ad.show(app);
        // Robolectric does not launch the activity; the captured intent is the only link between
        // the ad and the screen.
        Intent started = shadowOf(app).getNextStartedActivity();
        ActivityController<AcbNativeInterstitialActivity> screen =
                Robolectric.buildActivity(AcbNativeInterstitialActivity.class, started).setup();
        AcbNativeInterstitialActivity activity = screen.get();

        // Displayed is reported while the screen is set up, before any click.
        assertEquals(Arrays.asList("displayed"), events);
        assertEquals("Title", ((TextView) activity.findViewById(R.id.interstitial_title)).getText().toString());
        assertEquals("Body", ((TextView) activity.findViewById(R.id.interstitial_body)).getText().toString());
        // The small layout's image has a fixed height.
        assertEquals(activity.getResources().getDisplayMetrics().density * 160,
                activity.findViewById(R.id.interstitial_image).getLayoutParams().height, 1);
        TextView action = activity.findViewById(R.id.interstitial_action);
        assertEquals("Install", action.getText().toString());
        // The click adds clicked and finishing adds closed, so the list below also proves their
        // order.
        action.performClick();
        activity.finish();
        assertEquals(Arrays.asList("displayed", "clicked", "closed"), events);

        // Once that screen is gone, the screen alone holds no ad and shows nothing.
        screen.destroy();
        AcbNativeInterstitialActivity empty = Robolectric.buildActivity(AcbNativeInterstitialActivity.class, started).setup().get();
        assertEquals(0, ((ViewGroup) empty.findViewById(R.id.root_view)).getChildCount());
        // Still three events: the empty screen reports nothing.
        assertEquals(3, events.size());
    }
}
