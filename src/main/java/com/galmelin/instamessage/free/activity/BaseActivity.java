/*
 * Adds three hooks to the shared base screen. It runs a view-setup call after each layout is set,
 * rebroadcasts every activity result on the app's event centre, and owns a dialog host that is
 * torn down when the screen is destroyed.
 */
package com.galmelin.instamessage.free.activity;

import android.content.Intent;
import android.os.Bundle;

import com.eltevia.ui.dialog.DialogHost;

import java.util.ArrayList;

/**
 * The base of the app's own screens. {@link #initViews()} runs once the content is set. A screen
 * started with {@link #launchActivityForResult} hands its result back as "IM_ACTIVITY_RESULT" on
 * the app's event centre, with the list {request code, result code, data intent}. Dialogs shown
 * through {@link #getDialogHost()} close with the screen.
 */
public class BaseActivity extends com.eltevia.ui.activity.BaseActivity {
    /**
     * Every launch through launchActivityForResult uses this single code, so a listener cannot
     * tell from the code alone which screen answered.
     */
    private static final int REQUEST_CODE = 1;
    private final DialogHost dialogHost = new DialogHost();

    protected void initViews() {
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after super so that initViews can find the inflated views. It runs again on every
        // call, so a screen that sets its content twice also sets up its views twice.
        initViews();
    }

    public void launchActivityForResult(Class<?> activityClass, Bundle extras) {
        startActivityForResult(new Intent(this, activityClass).putExtras(extras), REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is posted, whatever its request code. The list always holds request code,
        // result code and intent in that order, listeners read it by position, and the intent may
        // be null.
        ArrayList<Object> result = new ArrayList<>();
        result.add(requestCode);
        result.add(resultCode);
        result.add(data);
        IMApplication.notificationCenter.post("IM_ACTIVITY_RESULT", result);
    }

    public DialogHost getDialogHost() {
        return dialogHost;
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed before the base destroy runs, so none of them outlives the window
        // it is attached to.
        dialogHost.dismissAll();
        super.onDestroy();
    }
}
