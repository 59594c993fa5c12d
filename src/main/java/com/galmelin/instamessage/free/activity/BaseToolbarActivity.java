/*
 * Sets the layout in onCreate. When a subclass returns a toolbar, it wires that toolbar as the
 * action bar and gives it a navigation icon whose click takes the same path as the back key. The
 * defaults return no toolbar, no main view and zero elevation, so a subclass that overrides
 * nothing gets its layout and no toolbar setup at all.
 */
package com.galmelin.instamessage.free.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.eltevia.ui.activity.BaseActivity;

/**
 * A screen with a toolbar: it shows {@link #getLayoutResId()}, makes {@link #getToolbar()} its
 * action bar, and gives it the {@link #getNavigationIconResId()} icon, which goes back.
 */
public abstract class BaseToolbarActivity extends BaseActivity {

    protected abstract int getLayoutResId();

    protected abstract int getNavigationIconResId();

    protected ViewGroup getMainView() {
        return null;
    }

    public Toolbar getToolbar() {
        return null;
    }

    protected float getToolbarElevation() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first so that an overriding getToolbar can find its view inside it.
        setContentView(getLayoutResId());
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            setupToolbar(toolbar);
            toolbar.setNavigationIcon(getNavigationIconResId());
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the navigation click through onBackPressed, so any override of back
                    // handling covers both the key and the icon.
                    onBackPressed();
                }
            });
        }
    }
}
