/*
 * Shows the credits screen on top of the base toolbar activity, supplying its layout, toolbar,
 * main view and back icon through overrides. onCreate lifts the toolbar on Lollipop and later and
 * hands the toolbar and credits containers to LayoutStyler; onBackPressed picks an exit animation
 * from the ActivityKind recorded for this activity.
 */
package com.galmelin.instamessage.free.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galmelin.instamessage.free.R;
import com.galmelin.instamessage.free.util.LayoutStyler;
import com.eltevia.ui.view.ViewUtils;

public class CreditsActivity extends BaseToolbarActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Toolbar toolbar = getToolbar();
		// setElevation exists only from API 21, so older devices keep a flat toolbar; a missing
		// toolbar is skipped too.
		if (toolbar != null && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
			toolbar.setElevation(getToolbarElevation());
		}

		LayoutStyler.styleToolbarContainer((RelativeLayout) findViewById(R.id.toolbar_container));
		LayoutStyler.styleCreditsContainer((LinearLayout) findViewById(R.id.credits_container));
	}

	@Override
	public void onBackPressed() {
		if (ActivityKind.getKind(this) != null) {
			// overridePendingTransition is called after finish so it replaces the exit animation
			// of this closing activity; without a kind, the default back handling runs instead.
			finish();
			if (ActivityKind.Kind.Profile == ActivityKind.getKind(this)) {
				overridePendingTransition(R.anim.slide_none, R.anim.push_right_out);
			} else {
				overridePendingTransition(R.anim.slide_none, R.anim.slide_out_bottom);
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected ViewGroup getMainView() {
		return (ViewGroup) findViewById(R.id.mainview);
	}

	@Override
	public Toolbar getToolbar() {
		return (Toolbar) findViewById(R.id.credits_toolbar);
	}

	protected float getToolbarElevation() {
		return ViewUtils.getDimension(R.dimen.common_height);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.credits_activity;
	}

	@Override
	protected int getNavigationIconResId() {
		return R.drawable.vector_toolbar_back;
	}

}
