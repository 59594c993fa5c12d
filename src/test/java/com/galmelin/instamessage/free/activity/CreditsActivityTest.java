/*
 * Starts CreditsActivity with or without an ActivityKind extra and checks its toolbar styling, its
 * padding, and the exit animation chosen when back finishes it. The kind decides that animation:
 * none without a kind, push right for Profile, slide down for Presented.
 */
package com.galmelin.instamessage.free.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.Toolbar;

import com.galmelin.instamessage.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CreditsActivityTest {

    private static CreditsActivity start(ActivityKind.Kind kind) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreditsActivity.class);
        // A null kind leaves the extra out entirely, which is the default case tested first.
        if (kind != null) {
            intent.putExtra(ActivityKind.EXTRA_KIND, kind);
        }
        return Robolectric.buildActivity(CreditsActivity.class, intent).setup().get();
    }

    @Test
    public void showsItsStyledToolbarAndGoesBackAsUsual() {
        CreditsActivity activity = start(null);
        Toolbar toolbar = activity.getToolbar();
        assertNotNull(toolbar.getNavigationIcon());
        assertEquals("Credits", toolbar.getTitle());
        // The toolbar's elevation must equal the common_height dimension in pixels, within 0.01.
        assertEquals(activity.getResources().getDimension(R.dimen.common_height), toolbar.getElevation(), 0.01);
        assertEquals(activity.getColor(R.color.toolbar_background),
                ((ColorDrawable) activity.findViewById(R.id.toolbar_container).getBackground()).getColor());
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.credits_padding),
                activity.findViewById(R.id.credits_container).getPaddingTop());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // The shadow reports -1 when no pending transition was set, so without a kind back sets no
        // custom exit animation.
        assertEquals(-1, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void backLeavesTheWayTheKindCameIn() {
        CreditsActivity fromProfile = start(ActivityKind.Kind.Profile);
        fromProfile.onBackPressed();
        assertTrue(fromProfile.isFinishing());
        assertEquals(R.anim.push_right_out, shadowOf(fromProfile).getPendingTransitionExitAnimationResourceId());

        CreditsActivity presented = start(ActivityKind.Kind.Presented);
        presented.onBackPressed();
        assertTrue(presented.isFinishing());
        assertEquals(R.anim.slide_out_bottom, shadowOf(presented).getPendingTransitionExitAnimationResourceId());
    }
}
