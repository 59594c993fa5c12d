/*
 * A Button that sweeps a shine bitmap across its face on a repeating timer. startFlash runs a 1450
 * ms cycle: the shine's left edge, flashX, crosses the view in the first 450 ms, and the rest of
 * the cycle is a pause. onDraw blends the shine with a white mask of the view's size in an
 * offscreen layer. onSizeChanged scales the shine to the view height and builds that mask, so
 * nothing is drawn before the view has a non-zero size. Touch events only record the press state,
 * which the repeat listener reads to pick the blend mode for the next cycle.
 */
package com.eltevia.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.Button;

import com.galmelin.instamessage.free.R;

public class IMFlashButton extends Button {

    private boolean pressed;
    private boolean animating;
    private Paint paint;
    private ValueAnimator flashAnimator;
    /**
     * Passed to ValueAnimator.setRepeatCount: 0 plays one cycle, and n plays n + 1 cycles.
     */
    private int repeatCount = -1;
    private Bitmap flashBitmap;
    /**
     * Left edge of the shine in pixels. It starts at minus the shine's width, so the shine begins
     * just off the left side.
     */
    private float flashX;
    private Bitmap maskBitmap;
    /**
     * The view width plus twice the shine width, set in onSizeChanged. It is zero before the first
     * layout, so a flash started earlier keeps the shine off-screen.
     */
    private float travelDistance;

    /**
     * Blend mode used for the mask in onDraw. The first cycle uses the constructor's SRC_IN, and
     * each repeat picks it again from the press state.
     */
    private PorterDuffXfermode xfermode;

    public IMFlashButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        flashBitmap = BitmapUtils.drawableToBitmap(context.getResources().getDrawable(R.drawable.im_button_flash));
        flashX = -flashBitmap.getWidth();
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
    }

    public void startFlash() {
        // Only one animator runs at a time, and a call while it runs is ignored. A finished or
        // cancelled animator is replaced by a fresh one with new listeners.
        if (flashAnimator == null || !flashAnimator.isRunning()) {
            animating = true;
            flashAnimator = ValueAnimator.ofFloat(0, 1);
            flashAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // the flash only moves during the first 9/29 of each cycle
                    if (animation.getAnimatedFraction() < (9.0f / 29)) {
                        // The factor 29/9 stretches the moving part of the cycle to 0..1. With
                        // width 300 and a 60 px shine, travel is 420: at fraction 4.5/29, flashX =
                        // -60 + 420 * 0.5 = 150, and at 9/29 it reaches 360, fully past the right
                        // edge.
                        flashX = -flashBitmap.getWidth() + travelDistance * animation.getAnimatedFraction() * (29.0f / 9);
                        invalidate();
                    }
                }
            });

            flashAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationRepeat(Animator animation) {
                    if (!animating) {
                        animation.cancel();
                    } else {
                        // The press state is read only here, at a cycle boundary. While pressed,
                        // CLEAR erases the layer so the next sweep is invisible; otherwise SRC_IN
                        // shows it.
                        xfermode = new PorterDuffXfermode(pressed ? PorterDuff.Mode.CLEAR : PorterDuff.Mode.SRC_IN);
                    }
                }
            });

            // This is read only here, so setRepeatCount must come before startFlash. -1 repeats
            // until stopFlash, or until the view leaves its window.
            flashAnimator.setRepeatCount(repeatCount);
            flashAnimator.setRepeatMode(ValueAnimator.RESTART);
            // 50 * 29 = 1450 ms per cycle, of which 9/29 is 450 ms of movement. The linear
            // interpolator keeps the sweep at an even speed.
            flashAnimator.setDuration(50 * 29).setInterpolator(new LinearInterpolator());
            flashAnimator.start();
        }
    }

    public void setRepeatCount(int count) {
        repeatCount = count;
    }

    public void stopFlash() {
        animating = false;
        if (flashAnimator != null) {
            flashAnimator.cancel();
        }
        // Back off the left edge, so a sweep stopped midway leaves no shine behind.
        flashX = -flashBitmap.getWidth();
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // An unbounded flash would otherwise keep running, and hold this view, after its screen
        // is gone.
        stopFlash();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w>0 && h>0) {
            // Scale that fits the shine to the view height. A 20 px tall shine in a 100 px view
            // gives 5, and its width is scaled by the same factor to keep its proportions.
            float scale = h / (float) flashBitmap.getHeight();
            // Skips views more than ten times taller than the shine. The mask and travel distance
            // then stay as they were, which on a first layout means nothing is drawn.
            if (scale > 10) {
                return;
            }

            // The scaled bitmap replaces the field, so each later size change scales the previous
            // result rather than the original drawable.
            flashBitmap = BitmapUtils.scaleBitmap(flashBitmap, (int) (scale * flashBitmap.getWidth()), h);
            // Starting one shine width off the left and ending one width past the right lets the
            // shine enter and leave completely.
            travelDistance = w + flashBitmap.getWidth() * 2;
            maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // An opaque white rectangle covering the whole view; onDraw blends it over the shine.
            new Canvas(maskBitmap).drawRect(new RectF(0, 0, w, h), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                break;
        }
        // Only records the press state; the Button's own touch handling and return value stay as
        // they are.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (maskBitmap != null) {
            // Draws into an offscreen layer, so the blend mode combines the mask with the shine
            // alone and not with the text and background already drawn by super.onDraw.
            int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), paint, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            canvas.drawBitmap(flashBitmap, flashX, 0, paint);
            // With SRC_IN the white mask stays only where the shine has alpha, giving a white
            // shine clipped to the view. With CLEAR the whole layer is erased.
            paint.setXfermode(xfermode);
            canvas.drawBitmap(maskBitmap, 0, 0, paint);
            // The same paint is used for saveLayer and the shine, so the mode must be cleared
            // before the next frame.
            paint.setXfermode(null);
            canvas.restoreToCount(saveCount);
        }
    }
}
