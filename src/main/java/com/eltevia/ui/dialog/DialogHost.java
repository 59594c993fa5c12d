/*
 * Tracks shown dialogs so a screen can close them all at once. dismissAll closes those still
 * showing and forgets every one, so the host can be used again.
 */
package com.eltevia.ui.dialog;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/** Shows a screen's dialogs and closes those still open when the screen goes. */
public class DialogHost {
    private final List<Dialog> dialogs = new ArrayList<>();

    public void show(Dialog dialog) {
        dialogs.add(dialog);
        dialog.show();
    }

    public void dismissAll() {
        for (Dialog dialog : dialogs) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialogs.clear();
    }
}
