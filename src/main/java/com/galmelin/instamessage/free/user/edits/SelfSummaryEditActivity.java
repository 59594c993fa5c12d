/*
 * Lets the user edit their own status, interest and bio, and stores the changes. onCreate wraps
 * the current user in an AppStatus, onStart copies its values into the three fields, and onPause
 * copies the trimmed field text back. The done item, the toolbar back arrow and the back key each
 * call saveChanges, which saves only when AppStatus reports changes, and then leave the screen.
 * onDestroy releases the AppStatus.
 */
package com.galmelin.instamessage.free.user.edits;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.galmelin.instamessage.free.R;
import com.galmelin.instamessage.free.activity.ActivityHelper;
import com.galmelin.instamessage.free.model.AppStatus;
import com.galmelin.instamessage.free.model.UserInfo;
import com.tormerio.app.analytics.Analytics;
import com.eltevia.common.utils.CommonUtils;
import com.eltevia.ui.activity.BaseActivity;

public class SelfSummaryEditActivity extends BaseActivity {
    private EditText statusEdit;
    private EditText interestEdit;
    private EditText bioEdit;
    private AppStatus appStatus;
    /**
     * Where the screen was opened from; only the completion bar source logs an extra event on
     * save.
     */
    private ActivityHelper.EntrySource entrySource;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.self_summary_edit_activity);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);

        statusEdit = (EditText) findViewById(R.id.et_value_status);
        interestEdit = (EditText) findViewById(R.id.et_value_interest);
        bioEdit = (EditText) findViewById(R.id.et_value_bio);

        appStatus = new AppStatus(UserInfo.getCurrent());
        entrySource = ActivityHelper.getEntrySource(SelfSummaryEditActivity.this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so the fields show the AppStatus values, including trimmed text
        // that onPause copied in before the activity stopped.
        statusEdit.setText(appStatus.getStatus());
        interestEdit.setText(appStatus.getInterest());
        bioEdit.setText(appStatus.getBio());

        // Only the done item saves and closes, yet every item click is reported as handled.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_done) {
                    saveChanges();
                    finish();
                }
                return true;
            }
        });

        toolbar.setNavigationIcon(R.drawable.vector_toolbar_back);
        // The back arrow saves too, so leaving through the toolbar always saves first.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveChanges();
                finish();
            }
        });
    }

    private void saveChanges() {
        if (entrySource == ActivityHelper.EntrySource.CompletionBar) {
            Analytics.logEvent("Profile_EditTip_SaveButton_Clicked");
        }

        // Trimmed text is copied in, so edits that only add or remove surrounding spaces count as
        // unchanged and are not saved. Edits that onPause copied in are still unsaved changes.
        applyEdits();
        if (!appStatus.hasChanges()) {
            Analytics.logEvent("Profile_SelfSummaryEdit_Done", "Changed", "No");
        } else {
            Analytics.logEvent("Profile_SelfSummaryEdit_Done", "Changed", "Yes");
            appStatus.save();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done_menu, menu);

        return true;
    }

    private void applyEdits() {
        // Because of the trim, a field holding only spaces is stored as an empty string.
        appStatus.setStatus(statusEdit.getText().toString().trim());
        appStatus.setInterest(interestEdit.getText().toString().trim());
        appStatus.setBio(bioEdit.getText().toString().trim());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Copies the trimmed text into appStatus, which saveChanges saves later.
        applyEdits();
        // Hides the keyboard opened for the status field as the screen is paused.
        CommonUtils.hideKeyboard(this, statusEdit);
    }

    @Override
    public void onBackPressed() {
        // Saves first, then the default back handling finishes the activity.
        saveChanges();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an activity destroyed before onCreate assigned appStatus.
        if (appStatus != null) {
            appStatus.release();
        }
    }
}
