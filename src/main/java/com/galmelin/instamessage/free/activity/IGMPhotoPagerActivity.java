package com.galmelin.instamessage.free.activity;

import android.os.Bundle;

import com.galmelin.instamessage.free.R;
import com.eltevia.ui.activity.BaseActivity;

public class IGMPhotoPagerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra counts as false, so callers must set it explicitly to skip the
		// slide-out.
		boolean isChoppyAnim = this.getIntent().getBooleanExtra(
				"INTENT_EXTRA_NAME_IS_CHOPPY_ANIMATION", false);
		// Slide out to the bottom on close unless a choppy animation was requested
		if (!isChoppyAnim) {
			setFinishAnimation(0, R.anim.slide_out_bottom);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
