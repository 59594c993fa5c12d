/*
 * Container that draws its children as usual and then erases each corner outside a quarter circle,
 * so its content appears with rounded corners. dispatchDraw renders the children into an offscreen
 * layer, the four corner helpers clear the pixels in those regions, and restoring the layer
 * composites the result onto the real canvas. Each corner has its own radius, and a radius of zero
 * or less leaves that corner square.
 */
package com.bravoria.weather.plugin;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 自定义四角圆角容器
 */

public class RoundFrameLayout extends FrameLayout {
    /**
     * Radii are in pixels. The default of 20 holds only when the view is built in code; when it is
     * inflated from XML, each corner falls back to the shared radius attribute, which itself
     * defaults to 0.
     */
    private float topLeftRadius = 20;
    private float topRightRadius = 20;
    private float bottomLeftRadius = 20;
    private float bottomRightRadius = 20;

    private Paint clearPaint;
    private Paint layerPaint;

    public RoundFrameLayout(Context context) {
        this(context, null);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundFrameLayout);
            float defaultRadius = typedArray.getDimension(R.styleable.RoundFrameLayout_radius, 0);
            topLeftRadius = typedArray.getDimension(R.styleable.RoundFrameLayout_topLeftRadius, defaultRadius);
            topRightRadius = typedArray.getDimension(R.styleable.RoundFrameLayout_topRightRadius, defaultRadius);
            bottomLeftRadius = typedArray.getDimension(R.styleable.RoundFrameLayout_bottomLeftRadius, defaultRadius);
            bottomRightRadius = typedArray.getDimension(R.styleable.RoundFrameLayout_bottomRightRadius, defaultRadius);
            typedArray.recycle();
        }

        clearPaint = new Paint();
        clearPaint.setColor(Color.WHITE);
        clearPaint.setAntiAlias(true);
        clearPaint.setStyle(Paint.Style.FILL);
        // CLEAR sets the pixels under the path to fully transparent, so the white color has no
        // visible effect, and anti-aliasing softens the curved edge.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        layerPaint = new Paint();
        layerPaint.setXfermode(null);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The offscreen layer makes the CLEAR erase act only on what this view and its children
        // drew, instead of clearing through to whatever lies beneath in the window.
        canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()),
                layerPaint, Canvas.MATRIX_SAVE_FLAG |
                        Canvas.CLIP_SAVE_FLAG |
                        Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                        Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                        Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        super.dispatchDraw(canvas);

        // The corners must be erased after super.dispatchDraw, or the children would paint over
        // the cleared regions.
        drawTopLeftCorner(canvas);
        drawTopRightCorner(canvas);
        drawBottomLeftCorner(canvas);
        drawBottomRightCorner(canvas);

        canvas.restore();
    }

    private void drawTopLeftCorner(Canvas canvas){
        if (topLeftRadius > 0){
            // The path traces the square corner outside the arc. For radius 20 it runs from (0,20)
            // to the origin and on to (20,0), then follows the oval bounded by (0,0,40,40) from
            // its top point back to its left point.
            Path path = new Path();
            path.moveTo(0, topLeftRadius);
            path.lineTo(0, 0);
            path.lineTo(topLeftRadius, 0);
            path.arcTo(new RectF(0, 0, topLeftRadius * 2f, topLeftRadius * 2f), -90, -90);
            path.close();
            canvas.drawPath(path, clearPaint);
        }
    }

    private void drawTopRightCorner(Canvas canvas){
        if (topRightRadius > 0){
            int width = getWidth();
            Path path = new Path();
            path.moveTo(width - topRightRadius, 0);
            path.lineTo(width , 0);
            path.lineTo(width , topRightRadius);
            // Each arcTo starts where the previous line ended, here at the oval's right point, so
            // no extra connecting segment is drawn.
            path.arcTo(new RectF(width - topRightRadius * 2f, 0, width, topRightRadius * 2f), 0, -90);
            path.close();
            canvas.drawPath(path, clearPaint);
        }
    }


    private void drawBottomLeftCorner(Canvas canvas){
        if (bottomLeftRadius > 0){
            int height = getHeight();
            Path path = new Path();
            path.moveTo(0, height - bottomLeftRadius);
            path.lineTo(0 , height);
            path.lineTo(bottomLeftRadius , height);
            path.arcTo(new RectF(0, height - bottomLeftRadius * 2f, bottomLeftRadius * 2f, height), 90, 90);
            path.close();
            canvas.drawPath(path, clearPaint);
        }
    }

    private void drawBottomRightCorner(Canvas canvas){
        if (bottomRightRadius > 0){
            int height = getHeight();
            int width = getWidth();
            Path path = new Path();
            path.moveTo(width - bottomRightRadius, height);
            path.lineTo(width , height);
            path.lineTo(width , height - bottomRightRadius);
            path.arcTo(new RectF(width - bottomRightRadius * 2f, height - bottomRightRadius * 2f, width, height), 0, 90);
            path.close();
            canvas.drawPath(path, clearPaint);
        }
    }
}
