/*
 * Borderless dialog over an activity: no title, a layout resource as content, and a transparent
 * window so that only the layout is visible.
 */
package com.eltevia.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/** A dialog that shows only its layout (a progress) while the screen waits for work to finish. */
public class LoadingDialog extends Dialog {
    public enum CancelMode {
        ENABLED, DISABLED
    }

    public LoadingDialog(Activity activity, int layoutResId) {
        super(activity);
        // Must come before setContentView, because the window refuses feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResId);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** With DISABLED, neither back nor a touch outside closes the dialog. */
    public void setCancelMode(CancelMode mode) {
        setCancelable(mode == CancelMode.ENABLED);
    }
}
