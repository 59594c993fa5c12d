/*
 * Gives an image view a press effect: ACTION_DOWN animates scaleX and scaleY to 0.8 over 200 ms,
 * and ACTION_UP or ACTION_CANCEL animates them back to 1.0. Each direction has its own animator,
 * created on first use and later reused with new start values. When a press reverses
 * mid-animation, the running animator is ended and the new one starts from its current value, so
 * the size does not jump.
 */
package com.galmelin.instamessage.free.user.personal;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class FloatImageView extends ImageView {
    private ObjectAnimator scaleDownAnimator;
    private ObjectAnimator scaleUpAnimator;

    public FloatImageView(Context context) {
        super(context);
    }

    public FloatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns the superclass result unchanged, so click handling still works; the scaling only
     * reacts to the action.
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        switch(event.getAction()) {
            // Moves and other actions leave the scale as it is.
            case MotionEvent.ACTION_DOWN:
                this.scaleDown();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.scaleUp();
        }

        return result;
    }

    private void scaleDown() {
        float currentValueX = 1.0F;
        float currentValueY = 1.0F;
        if (this.scaleUpAnimator != null && this.scaleUpAnimator.isRunning()) {
            // Both axes take the first holder's value (scaleX), which getAnimatedValue returns; X
            // and Y are always given the same start and end, so they match.
            currentValueX = (Float)this.scaleUpAnimator.getAnimatedValue();
            currentValueY = (Float)this.scaleUpAnimator.getAnimatedValue();
            // Ending it first keeps the reverse animation from writing scale values while this one
            // runs.
            this.scaleUpAnimator.end();
        }

        PropertyValuesHolder scaleXPropertyHolder = PropertyValuesHolder.ofFloat("scaleX", currentValueX, 0.8F);
        PropertyValuesHolder scaleYPropertyHolder = PropertyValuesHolder.ofFloat("scaleY", currentValueY, 0.8F);
        if (this.scaleDownAnimator == null) {
            this.scaleDownAnimator = ObjectAnimator.ofPropertyValuesHolder(this, new PropertyValuesHolder[]{scaleXPropertyHolder, scaleYPropertyHolder}).setDuration(200L);
        } else {
            this.scaleDownAnimator.setValues(new PropertyValuesHolder[]{scaleXPropertyHolder, scaleYPropertyHolder});
        }

        this.scaleDownAnimator.start();
    }

    private void scaleUp() {
        float currentValueX = 0.8F;
        float currentValueY = 0.8F;
        if (this.scaleDownAnimator != null && this.scaleDownAnimator.isRunning()) {
            // For example, lifting the finger halfway through the 200 ms shrink reads about 0.9,
            // and the growth then runs from 0.9 to 1.0 over a full 200 ms.
            currentValueX = (Float)this.scaleDownAnimator.getAnimatedValue();
            currentValueY = (Float)this.scaleDownAnimator.getAnimatedValue();
            this.scaleDownAnimator.end();
        }

        PropertyValuesHolder scaleXPropertyHolder = PropertyValuesHolder.ofFloat("scaleX", currentValueX, 1.0F);
        PropertyValuesHolder scaleYPropertyHolder = PropertyValuesHolder.ofFloat("scaleY", currentValueY, 1.0F);
        if (this.scaleUpAnimator == null) {
            this.scaleUpAnimator = ObjectAnimator.ofPropertyValuesHolder(this, new PropertyValuesHolder[]{scaleXPropertyHolder, scaleYPropertyHolder}).setDuration(200L);
        } else {
            this.scaleUpAnimator.setValues(new PropertyValuesHolder[]{scaleXPropertyHolder, scaleYPropertyHolder});
        }

        this.scaleUpAnimator.start();
    }
}
