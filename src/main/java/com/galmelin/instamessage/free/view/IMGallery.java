package com.galmelin.instamessage.free.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class IMGallery extends Gallery {
    public IMGallery(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private boolean isSwipeRight(MotionEvent e1, MotionEvent e2) {
        return e2.getX() > e1.getX();
    }

    // A fling moves by a single item, like a left or right D-pad key press.
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A right swipe goes to the previous item, and the fling velocity is ignored.
        onKeyDown(isSwipeRight(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        return true;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return super.onScroll(e1, e2, distanceX, distanceY);
    }
}
