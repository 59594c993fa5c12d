/*
 * Any nonzero shape mode clips drawing to a rounded rectangle over the full view bounds, padding
 * included. Each setter invalidates so the next onDraw rebuilds the clip.
 */
package net.vallara.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

/** An image view that shows its image plain (shape mode 0) or with corners rounded by its radius. */
public class ShapedImageView extends ImageView {
    private int shapeMode;
    private float radius;
    private final Path clip = new Path();

    public ShapedImageView(Context context) {
        super(context);
    }

    public void setShapeMode(int mode) {
        shapeMode = mode;
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shapeMode != 0) {
            // The path is rebuilt from the current size on every draw, so resizes are followed;
            // radius 0 clips to the plain rectangle.
            clip.reset();
            clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
            canvas.clipPath(clip);
        }
        // The clip must be set before super draws the image, or the corners would not be cut.
        super.onDraw(canvas);
    }
}
