/*
 * Shows a confirmation tied to an activity before its edits are dropped. Only the positive button
 * runs the caller's action, so the action decides what discarding means, such as finishing the
 * screen.
 */
package com.galmelin.instamessage.free.profile.body.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galmelin.instamessage.free.R;

/** Asks whether to drop the screen's changes: Discard runs the given action, Cancel keeps editing. */
public class DiscardChangesDialog {
    /**
     * The action runs only on Discard; Cancel, or closing the dialog, leaves the screen as it is.
     */
    public static void show(Activity activity, final Runnable onDiscard) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.profile_discard_message)
                .setPositiveButton(R.string.profile_discard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onDiscard.run();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
