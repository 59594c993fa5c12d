/*
 * Shows a dialog over an empty content panel as soon as the activity is created. The OK button and
 * the back key each dismiss the dialog and then finish the activity, so closing the dialog always
 * leaves this screen.
 */
package com.galmelin.instamessage.free.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galmelin.instamessage.free.R;
import com.eltevia.ui.activity.BaseActivity;
import com.eltevia.ui.view.ContentPanel;
import com.eltevia.ui.view.LayoutDialog;

public class ForgetPwdActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPanel(new ContentPanel(this));
        final LayoutDialog dialog = new LayoutDialog(this, 2130968685) {
            // Closing the dialog by going back also closes the activity.
            @Override
            protected boolean handleBack() {
                dismiss();
                ForgetPwdActivity.this.finish();
                return true;
            }
        };
        // The button is looked up in the dialog's inflated view; if that layout lacks btn_ok, the
        // listener call below throws.
        Button button = (Button) dialog.getContentView().findViewById(R.id.btn_ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                ForgetPwdActivity.this.finish();
            }
        });
        dialog.show();
    }
}
