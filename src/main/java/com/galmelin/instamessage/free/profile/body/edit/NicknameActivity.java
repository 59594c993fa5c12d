/*
 * Edits a nickname on a single line capped at 30 characters, keeping the save button disabled
 * while the text is empty. Instead of writing the profile, saveValue hands the text back to the
 * caller as a RESULT_OK Intent with a "content" extra, which BasicInfoEditActivity reads when the
 * result arrives.
 */
package com.galmelin.instamessage.free.profile.body.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmelin.instamessage.free.R;

public class NicknameActivity extends TextEditActivity {
    private TextView titleSaveText;
    private ImageView titleSaveIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        fieldKey = "fl_nm";
		fieldName = "fullname";
		changeEvent = "ProfileInfo_Nickname_Changed";

		super.onCreate(savedInstanceState);

		titleSaveText = (TextView) findViewById(R.id.tv_title_save);
		titleSaveIcon = (ImageView) findViewById(R.id.iv_title_save);

		//limit: 30 characters
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        // The TextWatcher fires only on later edits, so an empty starting text has to disable save
        // here, or the button would stay enabled until the first keystroke.
        if (editText.getText().length() == 0) {
            saveButton.setEnabled(false);
            // In Color.parseColor's #AARRGGBB form this is the enabled colour "#3a3a3a" with a
            // lower alpha byte, so the disabled label looks faded.
            titleSaveText.setTextColor(Color.parseColor("#4c3a3a3a"));
            titleSaveIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.profile_edit_save_disable));

        }
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Both branches change the enabled state, the label colour and the icon together,
				// so the three stay in step.
				if (editText.getText().length() > 0) {
                    saveButton.setEnabled(true);
                    titleSaveText.setTextColor(Color.parseColor("#3a3a3a"));
                    titleSaveIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.profile_edit_save));
                } else {
                    saveButton.setEnabled(false);
                    titleSaveText.setTextColor(Color.parseColor("#4c3a3a3a"));
                    titleSaveIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.profile_edit_save_disable));
                }
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
	}

	@Override
	protected void saveValue(String value) {
		// The value goes back to the launching activity instead of to the profile; the caller
		// decides when to save it.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("content", value);
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
	}

	@Override
	protected boolean isMultiLine() {
		// Keeps the input to a single line.
		return false;
	}
}
