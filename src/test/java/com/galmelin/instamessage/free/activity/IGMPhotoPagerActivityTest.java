/*
 * Finishes IGMPhotoPagerActivity with the choppy-animation extra off and on, and reads the exit
 * animation it set: slide to the bottom when off, none when on.
 */
package com.galmelin.instamessage.free.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galmelin.instamessage.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IGMPhotoPagerActivityTest {

    private static int exitAnimation(boolean choppy) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IGMPhotoPagerActivity.class)
                .putExtra("INTENT_EXTRA_NAME_IS_CHOPPY_ANIMATION", choppy);
        IGMPhotoPagerActivity activity = Robolectric.buildActivity(IGMPhotoPagerActivity.class, intent).setup().get();
        activity.finish();
        // The shadow returns -1 when no pending transition was requested.
        return shadowOf(activity).getPendingTransitionExitAnimationResourceId();
    }

    @Test
    public void slidesOutToTheBottomUnlessTheAnimationIsChoppy() {
        assertEquals(R.anim.slide_out_bottom, exitAnimation(false));
        // -1 shows that a choppy animation sets no exit transition at all.
        assertEquals(-1, exitAnimation(true));
    }
}
