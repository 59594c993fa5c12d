/*
 * Draws a pill-shaped horizontal progress bar. The whole view is clipped to a rounded rectangle
 * whose corner radius is half its height and filled with the back color. A fore-colored rectangle
 * then covers the left part in proportion to the progress percent. setProgressPercent clamps its
 * input to 0..100 and redraws at once, while the color setters only store values that take effect
 * on the next draw.
 */
package com.galmelin.instamessage.free.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class RoundRectangleProgressView extends View {

    /**
     * No constructor sets it, so it stays 0, fully transparent, until setBackColor is called.
     */
    private int backColor;
    private int foreColor;
    private float progressPercent;
    private Paint paint;
    private Path path;

    public RoundRectangleProgressView(Context context) {
        super(context);
        this.progressPercent = 0;
        // Default fore color is opaque blue in ARGB.
        this.foreColor = 0xFF0000FF;
        this.paint = new Paint();
        this.path = new Path();
        this.init();
    }

    public RoundRectangleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.progressPercent = 0;
        this.foreColor = 0xFF0000FF;
        this.paint = new Paint();
        this.path = new Path();
        this.init();
    }

    public RoundRectangleProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.progressPercent = 0;
        this.foreColor = 0xFF0000FF;
        this.paint = new Paint();
        this.path = new Path();
        this.init();
    }

    /**
     * Software rendering lets the clipPath in onDraw take effect where hardware acceleration does
     * not support path clipping.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void init() {
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public void setBackColor(int color) {
        this.backColor = color;
    }

    public void setForeColor(int color) {
        this.foreColor = color;
    }

    /**
     * Out-of-range input is clamped, for example 150 becomes 100 and -5 becomes 0.
     */
    public void setProgressPercent(float percent) {
        if (percent < 0) {
            percent = 0;
        } else if (percent > 100) {
            percent = 100;
        }
        this.progressPercent = percent;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = this.getWidth();
        int height = this.getHeight();
        this.path.reset();
        // Integer division: a height of 25 gives a corner radius of 12, so the ends are nearly
        // half-circles.
        this.path.addRoundRect(new RectF(0, 0, width, height), height / 2, height / 2, Path.Direction.CW);
        canvas.clipPath(this.path);
        this.paint.setColor(this.backColor);
        canvas.drawRect(0, 0, width, height, this.paint);
        this.paint.setColor(this.foreColor);
        // A 200-pixel-wide view at 37.5 percent gets a fore rectangle 200 * 37.5 / 100 = 75 pixels
        // wide.
        canvas.drawRect(0, 0, width * this.progressPercent / 100, height, this.paint);

        super.onDraw(canvas);
    }
}
