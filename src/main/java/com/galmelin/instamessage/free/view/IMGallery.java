package com.galmelin.instamessage.free.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class IMGallery extends Gallery {
    public IMGallery(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private boolean isSwipeRight(MotionEvent motionEvent, MotionEvent motionEvent2) {
        return motionEvent2.getX() > motionEvent.getX();
    }

    // A fling moves by a single item, like a left or right D-pad key press.
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
        // 21 and 22 are KEYCODE_DPAD_LEFT and KEYCODE_DPAD_RIGHT. A right swipe goes to the
        // previous item, and the fling velocity is ignored.
        onKeyDown(isSwipeRight(motionEvent, motionEvent2) ? 21 : 22, null);
        return true;
    }

    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
        return super.onScroll(motionEvent, motionEvent2, f, f2);
    }
}
