/*
 * Toolbar activity that supplies its own layout, back icon and toolbar lookup to
 * BaseToolbarActivity and sets a slide-out-bottom finish animation. Each finish runs
 * ActivityUtils.cleanUp first, and back press can open the main screen instead of closing
 * normally.
 */
package com.galmelin.instamessage.free.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.galmelin.instamessage.free.R;
import com.eltevia.common.utils.ActivityUtils;

public class EmailBaseToolbarActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFinishAnimation(0, R.anim.slide_out_bottom);
    }

    @Override
    public void finish() {
        ActivityUtils.cleanUp(this, null);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // If the launching intent sets this flag to true, back opens the main screen through the
        // router and skips the default back handling. A missing extra counts as false.
        if(getIntent().getBooleanExtra("INTENT_EXTRA_START_MAIN_ACTIVITY_AFTER_FINISH", false)) {
            MainActivityRouter.startMainActivity(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.email_base_toolbar_activity;
    }

    @Override
    protected int getNavigationIconResId() {
        return R.drawable.vector_toolbar_back;
    }

    @Override
    public Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.toolbar);
    }
}
