/*
 * Presses back on FilterAndUploadActivity with different panels on top and checks when a discard
 * confirmation appears. Only an EditState with a filter applied or an image edit raises the
 * dialog. Its negative button keeps the screen and its positive one finishes it. Any other top
 * panel, or none, lets back finish at once.
 */
package com.galmelin.instamessage.free.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.eltevia.ui.panel.Panel;
import com.galmelin.instamessage.free.R;
import com.galmelin.instamessage.free.albumedit.editor.EditState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FilterAndUploadActivityTest {

    private static FilterAndUploadActivity startWith(Panel panel) {
        FilterAndUploadActivity activity = Robolectric.buildActivity(FilterAndUploadActivity.class).setup().get();
        if (panel != null) {
            // The panel is pushed after setup, so it is the top panel when back is pressed.
            activity.pushPanel(panel);
        }
        return activity;
    }

    private static void click(int button) {
        // Clicks the button of the most recent dialog, so after a second back press the new dialog
        // is the one answered. Idling then runs whatever the click posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anEditedPhotoAsksBeforeItIsDiscarded() {
        FilterAndUploadActivity activity = startWith(null);
        EditState editor = new EditState(activity);
        editor.setFilterApplied(true);
        activity.pushPanel(editor);
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.image_discarded_des), shadowOf(dialog).getMessage());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        // Back again after declining must ask again, and the positive answer then finishes the
        // screen.
        activity.onBackPressed();
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyAnEditorWithAFilterOrAnEditAsks() {
        FilterAndUploadActivity activity = startWith(null);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        activity = startWith(new Panel(activity));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        activity = startWith(new EditState(activity));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Null means none of the three back presses above raised a dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        EditState edited = new EditState(activity);
        // An image edit with no filter applied is enough to ask.
        edited.setImageEdited(true);
        activity = startWith(edited);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
