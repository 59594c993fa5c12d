/*
 * Edits the profile bio: it sets the field key, display name and change event before the parent's
 * onCreate, adds a hint, and saves text through setBio.
 */
package com.galmelin.instamessage.free.profile.body.edit;

import android.os.Bundle;

import com.galmelin.instamessage.free.R;

public class AboutActivity extends TextEditActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		fieldKey = "bio";
		fieldName = "about";
		changeEvent = "ProfileInfo_Bio_Changed";
		super.onCreate(savedInstanceState);

		editText.setHint(R.string.profile_about_hint);
	}

	@Override
	protected void saveValue(String value) {
		profile.setBio(value);
	}

}
