/*
 * Uses a FrameLayout made in onCreate as the whole content. Its child order is the panel stack,
 * and later children draw over earlier ones.
 */
package com.galmelin.instamessage.free.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.eltevia.ui.activity.BaseActivity;
import com.eltevia.ui.panel.Panel;

/** A screen that shows a stack of panels, the last one pushed on top. */
public class PresentationActivity extends BaseActivity {
    private FrameLayout panels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        panels = new FrameLayout(this);
        setContentView(panels);
    }

    public void pushPanel(Panel panel) {
        // Only valid after onCreate, since panels is null before then.
        panels.addView(panel);
    }

    /** The panel on top, or null when none is shown. */
    public Panel getCurrentPanel() {
        int count = panels.getChildCount();
        // Takes the last child as the top panel, and the cast expects every child to be a Panel.
        return count == 0 ? null : (Panel) panels.getChildAt(count - 1);
    }
}
