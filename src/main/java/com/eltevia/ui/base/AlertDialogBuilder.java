/*
 * Wraps the platform AlertDialog.Builder, forwarding each setter and returning itself for
 * chaining. The one extra setting, the negative button's text colour, is kept aside and applied
 * once the dialog exists.
 */
package com.eltevia.ui.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Builds and shows an alert dialog; unlike the platform's builder it can colour the negative button. */
public class AlertDialogBuilder {
    private final AlertDialog.Builder builder;
    /**
     * Stays null until it is set, and then the platform's colour is left alone.
     */
    private Integer negativeButtonTextColor;

    public AlertDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public AlertDialogBuilder setTitle(int titleId) {
        builder.setTitle(titleId);
        return this;
    }

    public AlertDialogBuilder setSingleChoiceItems(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
        builder.setSingleChoiceItems(itemsId, checkedItem, listener);
        return this;
    }

    public AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textId, listener);
        return this;
    }

    public AlertDialogBuilder setNegativeButtonTextColor(int color) {
        negativeButtonTextColor = color;
        return this;
    }

    public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(textId, listener);
        return this;
    }

    public AlertDialog show() {
        // The buttons are created when the dialog is shown, so the colour can only be applied
        // afterwards; before show, getButton has no button to give.
        AlertDialog dialog = builder.show();
        if (negativeButtonTextColor != null) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(negativeButtonTextColor);
        }
        return dialog;
    }
}
