/*
 * A ListView whose pull-up loading state and listener belong to a PullUpController. The controller
 * is created around the list in the constructor, and the public methods only forward to it.
 */
package com.galmelin.instamessage.free.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

@Deprecated
public class IMListView extends ListView {
    private PullUpController pullUpController = null;

    public IMListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.pullUpController = new PullUpController(this);
    }

    public PullUpState getPullUpStates() {
        return this.pullUpController.getState();
    }

    public void setOnPullUpBeginLoadingListener(PullUpListener pullUpListener) {
        this.pullUpController.setListener(pullUpListener);
    }

    public void setPullUpState(PullUpState pullUpState) {
        this.pullUpController.setState(pullUpState);
    }
}
