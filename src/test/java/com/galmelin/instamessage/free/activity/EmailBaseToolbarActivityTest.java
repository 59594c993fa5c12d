/*
 * Starts EmailBaseToolbarActivity with its start-main extra set either way and checks what back
 * does. Without the extra, the screen only finishes with a slide-down exit; with it, the main
 * screen is opened.
 */
package com.galmelin.instamessage.free.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galmelin.instamessage.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmailBaseToolbarActivityTest {

    private static EmailBaseToolbarActivity start(boolean startMain) {
        // The extra is always present, so each test picks its branch explicitly.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmailBaseToolbarActivity.class)
                .putExtra("INTENT_EXTRA_START_MAIN_ACTIVITY_AFTER_FINISH", startMain);
        return Robolectric.buildActivity(EmailBaseToolbarActivity.class, intent).setup().get();
    }

    @Test
    public void backClosesItSlidingOutToTheBottom() {
        EmailBaseToolbarActivity activity = start(false);
        assertNotNull(activity.getToolbar().getNavigationIcon());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // No activity is queued, so back with the extra false opens nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The host's back calls finish(), which the shadow's back skips.
        activity.finish();
        assertEquals(R.anim.slide_out_bottom, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void backWithTheExtraOpensTheMainScreen() {
        // The activity itself is not kept; only the intent it starts is checked.
        start(true).onBackPressed();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LikeNotMainActivity.class.getName(), started.getComponent().getClassName());
        // The default of true means a false reading proves the main screen was told explicitly not
        // to hide its toolbar.
        assertFalse(started.getBooleanExtra("intent_para_hide_toolbar", true));
    }
}
