/*
 * Chaining wrapper over AlertDialog.Builder that takes the front screen from BaseApplication as
 * its context, so callers need no activity.
 */
package com.eltevia.ui.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.eltevia.app.BaseApplication;

/** Builds an alert dialog over the screen in front, the one the user sees. */
public class DialogBuilder {
    /**
     * Read when the builder is constructed, so the dialog belongs to whichever screen is in front
     * at that moment, not when show is called.
     */
    private final AlertDialog.Builder builder = new AlertDialog.Builder(BaseApplication.getTopActivity());

    public DialogBuilder setMessage(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    public DialogBuilder setPositiveButton(int textResId, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(textResId, listener);
        return this;
    }

    public DialogBuilder setNegativeButton(int textResId, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textResId, listener);
        return this;
    }

    public AlertDialog show() {
        return builder.show();
    }
}
