/*
 * A TextView whose rounded background can play a light sweep and, optionally, a burst of fading
 * bubbles. The background is a GradientDrawable subclass that paints the fill, then the diagonal
 * flash stroke while flashing is set, then every live bubble. startFlash runs a 1000 ms animator
 * that moves the stroke across the view and, when needBubble is set, a delayed 1800 ms animator
 * that fades and moves 30 bubbles. The animating flag blocks overlapping runs and is cleared by
 * whichever animator ends last, which also calls onFlashFinished.
 */
package net.vallara.ads.expressads.UI;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.vallara.ads.R;

public class FlashBubbleTextView extends TextView {
    public interface AnimationStateListener {
        void onFlashFinished();
    }

    private AnimationStateListener animationStateListener;

    private float flashWidth;
    private Drawable originalBackground;
    private boolean animating;
    private float particleScale;
    private boolean needBubble;

    private class Bubble {
        float radius;
        float x;
        float y;
        float velocityX;
        float velocityY;
        float lifetime;
        float age;
        float fadeFactor;
        int alpha;
    }

    /**
     * Because this is the background, the flash and the bubbles are drawn underneath the text.
     */
    private GradientDrawable backgroundDrawable = new GradientDrawable() {
        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);

            if (flashing) {
                canvas.drawLine(flashStart.x, flashStart.y, flashEnd.x, flashEnd.y, flashPaint);
            }

            for (Bubble circle : bubbles) {
                // Swaps the alpha byte of the paint colour for the bubble's alpha and keeps its
                // RGB; an alpha of 128 gives 0x8076d9ff.
                bubblePaint.setColor((circle.alpha << 24) | (bubblePaint.getColor() & 0x00ffffff));
                canvas.drawCircle(circle.x, circle.y, circle.radius, bubblePaint);
            }
        }
    };

    private List<Bubble> bubbles = new ArrayList<>();
    private Paint bubblePaint = new Paint();

    private boolean flashing;
    private Paint flashPaint = new Paint();
    private PointF flashStart = new PointF();
    private PointF flashEnd = new PointF();

    public FlashBubbleTextView(Context context) {
        super(context);

        setupPaints(context);
    }

    public FlashBubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupPaints(context);
    }

    public FlashBubbleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setupPaints(context);
    }

    public void setAnimationStateListener(AnimationStateListener listener) {
        this.animationStateListener = listener;
    }

    public void setNeedBubble(boolean needBubble){
        this.needBubble = needBubble;
    }

    public void startFlash() {
        // A call during a run is ignored, as is a call before layout below; neither one reaches
        // the listener.
        if (animating) {
            return;
        }
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }

        animating = true;
        super.setBackgroundDrawable(backgroundDrawable);

        flashing = true;
        final float middleY = getHeight() / 2.0f;
        // Position of the stroke's centre, from one view height left of the view to one height
        // past its right edge; a 200x50 view runs from -50 to 250.
        ValueAnimator animator = ValueAnimator.ofInt(-getHeight(), getWidth() + getHeight());
        animator.setDuration(1000);
        animator.setInterpolator(PathInterpolatorCompat.create(0.57f, 0.02f, 0.72f, 0.83f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int position = (Integer) animation.getAnimatedValue();

                flashStart.set(position - getHeight(), getHeight() * 1.5f);
                // The ends are 2h apart on both axes, so the stroke is a 45 degree line through
                // (position, h/2) that always spans the full height.
                flashEnd.set(position + getHeight(), -getHeight() / 2.0f);

                // Half the stroke width projected onto each axis (0.707 is about 1/sqrt 2), so the
                // gradient runs across the stroke's width: clear at both edges, fully opaque from
                // 35% to 65%. At density 3, flashWidth is 120 and dist is about 42.4.
                final float dist = flashWidth / 2 * 0.707f;
                flashPaint.setShader(new LinearGradient(position - dist, middleY - dist, position + dist, middleY + dist,
                        new int[]{0x0076d9ff, 0xff76d9ff, 0xff76d9ff, 0x0076d9ff},
                        new float[]{0.0f, 0.35f, 0.65f, 1.0f}, Shader.TileMode.CLAMP));
                backgroundDrawable.invalidateSelf();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                flashing = false;
                backgroundDrawable.invalidateSelf();
                // With bubbles, the alpha animator ends later (220 + 1800 = 2020 ms against 1000
                // ms), so it does the reset and the callback instead.
                if(!needBubble){
                    animating = false;
                    if (animationStateListener != null){
                        animationStateListener.onFlashFinished();
                    }
                }
            }
        });
        animator.start();

        if (needBubble) {
            // Bubbles left from an earlier run are dropped before 30 new ones are added.
            bubbles.clear();
            final float bubbleDelayFraction = 0.22f;
            for (int i = 0; i < 30; ++i) {
                addBubble();
            }
            // Evenly spaced keyframes over 1800 ms: fade in over 600 ms, hold for 600 ms, fade out
            // over 600 ms.
            ValueAnimator alphaAnimator = ValueAnimator.ofInt(0, 255, 255, 0);
            alphaAnimator.setDuration(1800);
            alphaAnimator.setStartDelay((long) (1000 * bubbleDelayFraction));
            alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    List<Bubble> cleanup = new ArrayList<>();
                    Random rand = new Random();

                    for (Bubble particle : bubbles) {
                        // Updates are per animation frame, not per elapsed time, so frame rate
                        // sets how far bubbles travel.
                        if (particle.age > particle.lifetime) {
                            cleanup.add(particle);
                        } else {
                            particle.alpha = (int) (((Integer) animation.getAnimatedValue()) * particle.fadeFactor);
                            particle.x += particle.velocityX;
                            // The factor rand - 0.2 lies in [-0.2, 0.8), so a bubble mostly rises
                            // and sometimes dips.
                            particle.y -= particle.velocityY * (rand.nextFloat() - 0.2f);
                            // Age grows by the horizontal step, so lifetime is horizontal travel
                            // in pixels: velocityX 2 and lifetime 100 last about 50 frames.
                            particle.age += particle.velocityX;
                        }
                    }

                    // Removal happens after the loop, since removing inside the for-each would
                    // throw ConcurrentModificationException.
                    bubbles.removeAll(cleanup);
                    backgroundDrawable.invalidateSelf();
                }
            });
            alphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    bubbles.clear();
                    backgroundDrawable.invalidateSelf();
                    animating = false;
                    // Since originalBackground is backgroundDrawable, this leaves the same
                    // drawable in place, now without flash or bubbles.
                    setBackgroundDrawable(originalBackground);
                    if (animationStateListener != null){
                        animationStateListener.onFlashFinished();
                    }
                }
            });
            alphaAnimator.start();
        }
    }

    private void addBubble() {
        Bubble circle = new Bubble();

        Random rand = new Random();

        float gaussian;
        // Redraws until the Gaussian value falls in [-1, 1], which keeps the radius and fade
        // formulas in their ranges.
        do {
            gaussian = (float) rand.nextGaussian();
        } while (gaussian < -1 || gaussian > 1);
        // At particleScale 1, the horizontal step is 1.44 to 3.6 px per frame and the vertical
        // factor is 0.576 to 1.44.
        circle.velocityX = (rand.nextFloat() * 0.6f + 0.4f) * 1.8f * particleScale * 2;
        circle.velocityY = (rand.nextFloat() * 0.6f + 0.4f) * 1.8f * particleScale * 0.8f;
        circle.lifetime = (rand.nextFloat() * 310 + 10) * particleScale;
        // A Gaussian of 0 gives the largest radius, 9 * particleScale, and a Gaussian of ±1 gives
        // the smallest, 1 * particleScale.
        circle.radius = ((1.0f - Math.abs(gaussian)) * 8 + 1) * particleScale;
        // Bubbles start in the left half of the view, at any height.
        circle.x = getWidth() / 2.0f * rand.nextFloat();
        circle.y = rand.nextFloat() * getHeight();

        do {
            gaussian = (float) rand.nextGaussian();
        } while (gaussian < -1 || gaussian > 1);
        // Fade factor from 0.6 up to almost 1.0, so each bubble peaks at 60% to 100% of the
        // animated alpha.
        circle.fadeFactor = (1.0f - Math.abs(gaussian)) * 0.39999998f + 0.6f;

        bubbles.add(circle);
    }

    private void setupPaints(Context context) {
        // A 40 dp stroke width.
        flashWidth = getResources().getDisplayMetrics().density * 40;
        // The view's own rounded background, set below. It is restored when the bubble run ends.
        originalBackground = backgroundDrawable;
        // Sizes, speeds and lifetimes scale with density and equal the raw numbers at density 3.
        particleScale = getResources().getDisplayMetrics().density / 3;

        bubblePaint.setAntiAlias(true);
        bubblePaint.setStyle(Paint.Style.FILL);
        bubblePaint.setColor(0xff76d9ff);

        flashPaint.setAntiAlias(false);
        flashPaint.setStyle(Paint.Style.STROKE);
        flashPaint.setStrokeWidth(flashWidth);
        flashPaint.setColor(Color.WHITE);

        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        backgroundDrawable.setColor(ContextCompat.getColor(context, R.color.blue_button_color));
        backgroundDrawable.setCornerRadius(2 * getResources().getDisplayMetrics().density);
        super.setBackgroundDrawable(backgroundDrawable);
    }
}
