/*
 * Untitled dialog whose content is inflated from a layout once and kept, so subclasses reach its
 * views through getContentView and may intercept back.
 */
package com.eltevia.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * A dialog that shows a layout. Back goes to {@link #handleBack()}, which may take it; otherwise
 * the dialog closes.
 */
public class LayoutDialog extends Dialog {
    private final View contentView;

    public LayoutDialog(Context context, int layoutResId) {
        super(context);
        // Must come before setContentView, which fixes the window's features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated without a parent; setContentView then places it in the dialog's window.
        contentView = View.inflate(context, layoutResId, null);
        setContentView(contentView);
    }

    public View getContentView() {
        return contentView;
    }

    /** Returns true when back was handled. */
    protected boolean handleBack() {
        // Declines by default, so the dialog closes unless a subclass claims the key.
        return false;
    }

    @Override
    public void onBackPressed() {
        if (!handleBack()) {
            super.onBackPressed();
        }
    }
}
