/*
 * Robolectric tests for LikeNotMainActivity's toolbar and for MainActivityRouter's launch of it.
 * Each test builds the activity through setup() and reads the toolbar and root view through the
 * activity's getters. The extra "intent_para_hide_toolbar" ties the last two tests together: set
 * to true it makes the toolbar GONE, and the router is expected to set it when it starts the
 * screen.
 */
package com.galmelin.instamessage.free.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.galmelin.instamessage.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LikeNotMainActivityTest {

    @Test
    public void showsItsToolbarWhoseBackIconGoesBack() {
        // setup() runs create, start and resume, so the toolbar is inflated and has its icon
        // before it is inspected.
        LikeNotMainActivity activity = Robolectric.buildActivity(LikeNotMainActivity.class).setup().get();
        Toolbar toolbar = activity.getToolbar();
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertNotNull(toolbar.getNavigationIcon());
        // The elevation is a float in pixels, compared with a 0.01 tolerance against the pixel
        // value of the common_height dimension.
        assertEquals(activity.getResources().getDimension(R.dimen.common_height), toolbar.getElevation(), 0.01);
        assertNotNull(activity.getLikeNotRootView());
        // The navigation button is the toolbar's first image button.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // Clicking the navigation button must call finish(), which isFinishing reports without any
        // real back stack.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void extraHidesTheToolbar() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LikeNotMainActivity.class)
                .putExtra("intent_para_hide_toolbar", true);
        LikeNotMainActivity activity = Robolectric.buildActivity(LikeNotMainActivity.class, intent).setup().get();
        assertEquals(View.GONE, activity.getToolbar().getVisibility());
    }

    @Test
    public void routerOpensTheMainScreen() {
        // The router is called statically with true and starts the activity from the application
        // context, so the started intent is read from the application's shadow.
        MainActivityRouter.startMainActivity(true);
        Intent started = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LikeNotMainActivity.class.getName(), started.getComponent().getClassName());
        // The default passed is false, so this fails when the extra is missing.
        assertTrue(started.getBooleanExtra("intent_para_hide_toolbar", false));
    }
}
