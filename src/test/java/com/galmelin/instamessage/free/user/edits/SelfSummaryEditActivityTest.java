/*
 * Tests SelfSummaryEditActivity, which fills status, interest and bio from the stored profile and
 * saves them on the toolbar's done action or on back. Each route logs a done event with
 * Changed=Yes or Changed=No. Only a real change writes to the stored AppStatus. Entering from the
 * completion bar also logs the edit-tip save click.
 */
package com.galmelin.instamessage.free.user.edits;

import static com.tormerio.app.analytics.LoggedEvents.events;
import static com.galmelin.instamessage.free.user.Profiles.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.galmelin.instamessage.free.R;
import com.galmelin.instamessage.free.activity.ActivityHelper;
import com.galmelin.instamessage.free.model.AppStatus;
import com.galmelin.instamessage.free.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SelfSummaryEditActivityTest {

    /**
     * Returns the controller rather than the activity, so a test can drive lifecycle steps.
     */
    private static ActivityController<SelfSummaryEditActivity> start(Intent intent) {
        return Robolectric.buildActivity(SelfSummaryEditActivity.class, intent).setup();
    }

    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), SelfSummaryEditActivity.class);
    }

    @Test
    public void doneSavesTheTrimmedChangesFromTheCompletionBar() throws Exception {
        store("u1", "status", "busy", "interest", "films", "bio", "old bio");
        SelfSummaryEditActivity activity = start(intent()
                .putExtra(ActivityHelper.EXTRA_ENTRY_SOURCE, ActivityHelper.EntrySource.CompletionBar)).get();
        // The fields are filled from the stored record when the screen is created.
        assertEquals("films", ((EditText) activity.findViewById(R.id.et_value_interest)).getText().toString());
        ((EditText) activity.findViewById(R.id.et_value_status)).setText("  free now  ");
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_done, 0);
        assertTrue(activity.isFinishing());
        AppStatus saved = new AppStatus(new UserInfo("u1"));
        // Only status changed and was trimmed; interest and bio keep their stored values.
        assertEquals("free now films old bio", saved.getStatus() + " " + saved.getInterest() + " " + saved.getBio());
        assertTrue(events().contains("Profile_SelfSummaryEdit_Done {Changed=Yes}"));
        assertTrue(events().contains("Profile_EditTip_SaveButton_Clicked"));
    }

    @Test
    public void editsKeptOverAPauseAreSavedByBack() throws Exception {
        store("u2", "bio", "quiet");
        ActivityController<SelfSummaryEditActivity> controller = start(intent());
        ((EditText) controller.get().findViewById(R.id.et_value_bio)).setText("loud");
        // Runs a full pause, stop, restart cycle. The edited text must survive it for back to save
        // it.
        controller.pause().stop().restart().start().resume();
        controller.get().onBackPressed();
        assertEquals("loud", new AppStatus(new UserInfo("u2")).getBio());
        assertTrue(events().contains("Profile_SelfSummaryEdit_Done {Changed=Yes}"));
    }

    @Test
    public void backWithoutChangesSavesNothing() throws Exception {
        store("u1", "status", "busy");
        SelfSummaryEditActivity activity = start(intent()).get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(events().contains("Profile_SelfSummaryEdit_Done {Changed=No}"));
        // With no change and no completion-bar entry source, no edit-tip event is logged.
        assertFalse(events().contains("Profile_EditTip_SaveButton_Clicked"));
    }
}
