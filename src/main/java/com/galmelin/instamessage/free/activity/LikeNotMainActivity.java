/*
 * Toolbar activity for the like-not screen, built on BaseToolbarActivity with its own layout, dark
 * back icon and elevation. In onCreate the launching intent can hide the toolbar, and on Lollipop
 * and later the toolbar gets the elevation from getToolbarElevation. Accessors look up the main
 * view, toolbar and like-not root view by id in the inflated layout.
 */
package com.galmelin.instamessage.free.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galmelin.instamessage.free.R;

public class LikeNotMainActivity extends BaseToolbarActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化标题栏
        Intent intent = getIntent();
        Toolbar toolbar = getToolbar();
        // The hide flag is read only when both the toolbar and the intent exist. Without the
        // extra, the toolbar stays visible.
        if (toolbar != null && intent != null) {
            boolean isHideToolbar = intent.getBooleanExtra("intent_para_hide_toolbar", false);
            if (isHideToolbar) {
                toolbar.setVisibility(View.GONE);
            }
        }
        if(toolbar != null) {
            // View elevation is only available from Lollipop on, so earlier versions keep a flat
            // toolbar.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                toolbar.setElevation(getToolbarElevation());
            }
        }
    }

    @Override
    protected ViewGroup getMainView() {
        return (ViewGroup) findViewById(R.id.mainview);
    }

    @Override
    public Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.toolbar);
    }

    public LinearLayout getLikeNotRootView() {
        // The cast expects like_not_root_view to be a LinearLayout in this layout. findViewById
        // returns null if the id is not present.
        return (LinearLayout) findViewById(R.id.like_not_root_view);
    }

    @Override
    protected float getToolbarElevation() {
        // The elevation reuses the common_height dimension, which getDimension returns already
        // converted to pixels.
        return getResources().getDimension(R.dimen.common_height);
    }

    @Override
    protected int getNavigationIconResId() {
        return R.drawable.vector_toolbar_back_black;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_like_not_main;
    }

}
