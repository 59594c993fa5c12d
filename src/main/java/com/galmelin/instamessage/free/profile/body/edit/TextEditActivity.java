/*
 * Gives the one-field profile editors their shared flow. onCreate fills the edit box and wires the
 * layout's save and cancel areas. save hands the trimmed text to the subclass, which writes it
 * into the profile held here, and that profile then decides whether anything must be uploaded.
 */
package com.galmelin.instamessage.free.profile.body.edit;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.eltevia.ui.dialog.LoadingDialog;
import com.galmelin.instamessage.free.R;
import com.galmelin.instamessage.free.activity.BaseActivity;
import com.galmelin.instamessage.free.model.UserInfo;
import com.galmelin.instamessage.free.user.UserProfile;
import com.galmelin.instamessage.free.user.sync.ProfileUploader;
import com.tormerio.app.analytics.Analytics;
import com.tormerio.commons.utils.HSLog;
import com.tormerio.profile.ProfileSync;

import java.util.List;
import java.util.Map;

/**
 * Edits one text field of the current user's profile. A subclass sets, before super.onCreate, the
 * field's record key, its name and the event logged when it changes, and stores the value in
 * {@link #saveValue}. The field starts from the extra "content", or else from the profile. Save
 * stores the trimmed text, logs the change event when the text changed and, when the profile
 * changed, uploads it under the loading dialog and closes once the backend took it.
 */
public abstract class TextEditActivity extends BaseActivity {
    /**
     * A subclass sets these before super.onCreate. onCreate reads fieldKey when no content extra
     * is given, and save uses the name for its log line and the event for Analytics.
     */
    protected String fieldKey;
    protected String fieldName;
    protected String changeEvent;
    protected EditText editText;
    protected View saveButton;
    protected UserProfile profile;
    private String originalValue;

    protected abstract void saveValue(String value);

    /**
     * A subclass returns false to make the box a single line.
     */
    protected boolean isMultiLine() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_text_edit_activity);
        profile = new UserProfile(UserInfo.getCurrent());
        editText = (EditText) findViewById(R.id.et_text_edit);
        editText.setSingleLine(!isMultiLine());
        String content = getIntent().getStringExtra("content");
        // An extra that is present wins even when it is empty, so a "" extra starts the box empty
        // instead of showing the stored value.
        originalValue = content != null ? content : profile.get(fieldKey);
        editText.setText(originalValue);
        // Puts the cursor after the last character.
        editText.setSelection(editText.length());
        saveButton = findViewById(R.id.rl_title_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        findViewById(R.id.rl_title_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void save() {
        // The text is trimmed before the compare, so opening with "Tom" and saving "Tom  " counts
        // as unchanged, and the stored value loses the spaces too.
        String value = editText.getText().toString().trim();
        saveValue(value);
        boolean changed = !value.equals(originalValue);
        HSLog.d("TextEdit", fieldName + (changed ? " changed" : " unchanged"));
        if (changed) {
            Analytics.logEvent(changeEvent);
        }
        // Whether to upload rests on the profile's own change state and not on the compare above,
        // so the event log and the upload are decided separately.
        if (!profile.hasChanges()) {
            finish();
            return;
        }
        final LoadingDialog progressDialog = new LoadingDialog(this, R.layout.transparent_progress);
        // With cancelling turned off, the user waits for the backend's answer.
        progressDialog.setCancelMode(LoadingDialog.CancelMode.DISABLED);
        getDialogHost().show(progressDialog);
        profile.upload(new ProfileUploader.Callback() {
            @Override
            public void onFinished(List<String> fields, Map<String, ProfileSync.ErrorCode> errors) {
                progressDialog.dismiss();
                // On an error the dialog closes but the screen stays open with the text, so Save
                // can be pressed again.
                if (errors.isEmpty()) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the profile that onCreate created.
        profile.release();
    }
}
