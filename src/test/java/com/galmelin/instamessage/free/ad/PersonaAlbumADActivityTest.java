/*
 * Robolectric tests for PersonaAlbumADActivity, a screen that shows one native ad from PLACEMENT.
 * It closes on back, on a right fling or on an ads-free event. AdInventory is a shared static
 * store that emptyInventory() clears before each test. Tests put NativeAd objects into it before
 * or after building the activity to drive the loaded state and the empty retry state. Each ad uses
 * a local PNG as both image and icon, and those images load off the main thread, so waitFor()
 * polls for the drawable. events() returns logged analytics lines, which are checked with
 * containsAll so their order and any other events do not matter.
 */
package com.galmelin.instamessage.free.ad;

import static com.tormerio.app.analytics.LoggedEvents.events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravoria.adadapter.ContainerView.AcbNativeAdIconView;
import com.bravoria.adadapter.ContainerView.AcbNativeAdPrimaryView;
import com.bravoria.adadapter.ContainerView.NativeAdContainerView;
import com.bravoria.adadapter.NativeAd;
import com.galmelin.instamessage.free.R;
import com.galmelin.instamessage.free.activity.IMApplication;

import net.vallara.ads.AdInventory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PersonaAlbumADActivityTest {
    /**
     * This key must match the placement the activity loads from; with any other key the screen
     * stays on its retry state.
     */
    private static final String PLACEMENT = "Msg_A(NativeAds)AlbumSwitch";
    /**
     * A file: URI to a drawable in the source tree, resolved against the directory the tests run
     * in, so the image loader has a real picture to decode.
     */
    private static final String PICTURE = new File("src/main/res/drawable/ic_notification.png").toURI().toString();

    private static NativeAd ad(String title) {
        // Arguments are title, body, image, icon and action text; the body is built from the title
        // so the assertions can tell ads apart.
        return new NativeAd(title, title + " body", PICTURE, PICTURE, "Install");
    }

    /** The images load on the pipeline's threads and arrive on the main looper. */
    private static void waitFor(ImageView image) throws InterruptedException {
        // Polls at most 200 times, 10 ms apart (about 2 s), and stops early once a drawable is
        // set; if it times out, the caller's assertNotNull fails.
        for (int i = 0; i < 200 && image.getDrawable() == null; i++) {
            Thread.sleep(10);
            // Idling after each sleep runs the work the loader threads posted to the main looper,
            // which is where the drawable is set.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Before
    public void emptyInventory() {
        AdInventory.clear();
    }

    @Test
    public void showsOneOfTheAdsAndReportsItsClicks() throws InterruptedException {
        AdInventory.put(PLACEMENT, ad("First"));
        AdInventory.put(PLACEMENT, ad("Second"));
        ActivityController<PersonaAlbumADActivity> controller = Robolectric.buildActivity(PersonaAlbumADActivity.class).setup();
        PersonaAlbumADActivity activity = controller.get();
        // AdManager keeps a flag that is true while the album ad activity is alive and cleared on
        // destroy, as checked at the end.
        assertTrue(AdManager.getInstance().isAlbumAdActivityShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
        // The ad view is expected as the first child of root_view.
        NativeAdContainerView container = (NativeAdContainerView) ((ViewGroup) activity.findViewById(R.id.root_view)).getChildAt(0);
        assertEquals("First", ((TextView) container.findViewById(R.id.ad_title)).getText().toString());
        assertEquals("First body", ((TextView) container.findViewById(R.id.ad_body)).getText().toString());
        assertEquals("Install", ((TextView) container.findViewById(R.id.ad_action)).getText().toString());
        assertEquals(1, ((ViewGroup) container.findViewById(R.id.ad_choice)).getChildCount());
        AcbNativeAdPrimaryView image = (AcbNativeAdPrimaryView) container.findViewById(R.id.ad_image_container);
        // The image height keeps a 204:360 ratio to the screen width; on a 720 px wide screen that
        // is 720 * 204 / 360 = 408 px, and the integer division truncates.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels * 204 / 360, image.getLayoutParams().height);
        waitFor(image.getNormalImageView());
        assertNotNull(image.getNormalImageView().getDrawable());
        AcbNativeAdIconView icon = (AcbNativeAdIconView) container.findViewById(R.id.ad_icon_container);
        waitFor(icon.getImageView());
        assertNotNull(icon.getImageView().getDrawable());
        // Two ads were put and the activity took one, so asking for two returns only the one that
        // is left.
        assertEquals(1, AdInventory.take(PLACEMENT, 2).size());
        // Both the image and the icon must report a successful download, besides the load and show
        // events.
        assertTrue(events().containsAll(List.of("NativeAds_Album_Loading", "NativeAds_Album_loaded", "NativeAds_Album_Show",
                "AcbAdNative_Image {Download=image_success}", "AcbAdNative_Image {Download=icon_success}",
                "AutoPilot_TopicEvent {topic=topic-1505182559854, event=nativeadslimit_ad_show}")));

        container.findViewById(R.id.ad_action).performClick();
        assertTrue(events().containsAll(List.of("NativeAds_Album_Clicked",
                "AutoPilot_TopicEvent {topic=topic-1505182559854, event=nativeadslimit_ad_click}")));
        // Driving the controller down to destroy is what clears the showing flag.
        controller.pause().stop().destroy();
        assertFalse(AdManager.getInstance().isAlbumAdActivityShowing());
    }

    @Test
    public void withoutAnAdATapOnRetryLoadsAgain() {
        // The inventory is empty here, so loading ends on the retry view.
        PersonaAlbumADActivity activity = Robolectric.buildActivity(PersonaAlbumADActivity.class).setup().get();
        View retry = activity.findViewById(R.id.retry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
        AdInventory.put(PLACEMENT, ad("Later"));
        // Pausing the main looper holds back posted work, so the in-between state (retry hidden,
        // spinner shown) can be seen before the load completes.
        shadowOf(Looper.getMainLooper()).pause();
        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressbar).getVisibility());
        // Running the queued work completes the load from the ad that is now in the inventory.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
        assertTrue(((ViewGroup) activity.findViewById(R.id.root_view)).getChildAt(0) instanceof NativeAdContainerView);
    }

    /**
     * Sends a horizontal drag at y = 300: a down at fromX, three moves a quarter, a half and three
     * quarters of the way, 10 ms apart, then an up at toX at 40 ms. For example, 300 to 50 passes
     * 237.5, 175 and 112.5.
     */
    private static void fling(PersonaAlbumADActivity activity, float fromX, float toX) {
        long start = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        for (int i = 1; i <= 3; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(start, start + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, 300, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(start, start + 40, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    @Test
    public void backTheBackButtonARightFlingOrAdsFreeCloseIt() {
        PersonaAlbumADActivity activity = Robolectric.buildActivity(PersonaAlbumADActivity.class).setup().get();
        // Back finishes with the push_right_out exit animation; the shadow records the pending
        // transition the activity asked for.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.push_right_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());

        activity = Robolectric.buildActivity(PersonaAlbumADActivity.class).setup().get();
        activity.findViewById(R.id.ad_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.push_right_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());

        activity = Robolectric.buildActivity(PersonaAlbumADActivity.class).setup().get();
        // A leftward fling (x falling) is ignored; only a rightward one closes the screen.
        fling(activity, 300, 50);
        assertFalse(activity.isFinishing());
        fling(activity, 50, 300);
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(PersonaAlbumADActivity.class).setup().get();
        // The ads-free event is posted through the app's notification center, which the activity
        // observes while it is alive.
        IMApplication.notificationCenter.post("EVENT_NATIVE_ADS_FREE_SUCCESSED");
        assertTrue(activity.isFinishing());
    }
}
