/*
 * Base class for the screens: a toolbar as action bar, a ContentPanel as content, a configurable
 * closing transition, and hiding the keyboard on cleanup.
 */
package com.eltevia.ui.activity;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.eltevia.common.utils.ActivityUtils;
import com.eltevia.ui.view.ContentPanel;

/** The base of the app's screens. */
public class BaseActivity extends AppCompatActivity {
    /**
     * -1 marks an animation that was not set; when both are unset, finish keeps the platform's
     * default transition.
     */
    private int finishEnterAnim = -1;
    private int finishExitAnim = -1;

    /** Makes the toolbar the screen's action bar, so that its menu shows there. */
    public void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    /** Shows the panel as the screen's content. */
    public void setContentPanel(ContentPanel panel) {
        setContentView(panel);
    }

    /** Sets the transition that plays when the screen finishes. */
    public void setFinishAnimation(int enterAnim, int exitAnim) {
        finishEnterAnim = enterAnim;
        finishExitAnim = exitAnim;
    }

    @Override
    public void finish() {
        // The transition override comes right after finish so that it applies to this screen's
        // exit.
        super.finish();
        if (finishEnterAnim != -1 || finishExitAnim != -1) {
            overridePendingTransition(finishEnterAnim, finishExitAnim);
        }
    }

    /** Tidies the screen as it goes away. */
    public void cleanUp() {
        // Passing null makes the focused view's keyboard the one that is hidden.
        ActivityUtils.cleanUp(this, null);
    }
}
