/*
 * Makes the back key ask before leaving this screen if a filter was applied or the image was
 * edited; otherwise the activity simply finishes. hasUnsavedEdits inspects the current panel, and
 * showDiscardDialog finishes only when the user chooses discard.
 */
package com.galmelin.instamessage.free.activity;

import android.content.DialogInterface;

import com.galmelin.instamessage.free.R;
import com.galmelin.instamessage.free.albumedit.editor.EditState;
import com.eltevia.ui.dialog.DialogBuilder;
import com.eltevia.ui.panel.Panel;

public class FilterAndUploadActivity extends PresentationActivity {

    /**
     * The default back handling is not called; every path either shows the dialog or calls
     * finish() directly.
     */
    @Override
    public void onBackPressed() {
        if (hasUnsavedEdits()) {
            showDiscardDialog();
        } else {
            finish();
        }
    }

    private void showDiscardDialog() {
        new DialogBuilder().setMessage(IMApplication.getInstance().getString(R.string.image_discarded_des))
                .setPositiveButton(R.string.discard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    private boolean hasUnsavedEdits() {
        Panel current = getCurrentPanel();
        // A panel that is not an EditState, or a null panel, since instanceof is false on null,
        // counts as having no unsaved edits.
        if (current instanceof EditState) {
            EditState editState = (EditState) current;
            if (editState.isFilterApplied() || editState.isImageEdited()) {
                return true;
            }
        }
        return false;
    }
}
