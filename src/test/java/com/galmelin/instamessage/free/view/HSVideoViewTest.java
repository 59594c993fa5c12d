/*
 * Checks HSVideoView's static hasPlayingVideo flag, which start sets and which is cleared when
 * playback completes or when the hosting activity is destroyed. A completion must still reach the
 * listener the caller set.
 */
package com.galmelin.instamessage.free.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HSVideoViewTest {

    @Test
    public void aVideoStopsCountingAsPlayingWhenItEndsOrItsScreenGoes() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        HSVideoView ended = new HSVideoView(controller.get());
        // A one-element array lets the lambda record that it was called.
        final boolean[] heard = {false};
        ended.setOnCompletionListener(mediaPlayer -> heard[0] = true);
        ended.start();
        assertTrue(HSVideoView.hasPlayingVideo());
        // Fires the completion listener registered with Robolectric's shadow, as the player would
        // at the end of the clip.
        shadowOf(ended).getOnCompletionListener().onCompletion(null);
        assertTrue(heard[0]);
        assertFalse(HSVideoView.hasPlayingVideo());

        HSVideoView shown = new HSVideoView(controller.get());
        // This view is attached to the activity so that destroying the activity reaches it.
        controller.get().setContentView(shown);
        shown.start();
        assertTrue(HSVideoView.hasPlayingVideo());
        // Destroying the screen without any completion must still clear the flag.
        controller.destroy();
        assertFalse(HSVideoView.hasPlayingVideo());
    }
}
