/*
 * Draws a translucent black overlay across the whole screen with a circular hole in it, as a frame
 * around a face. The path is built once in init from screen metrics and resource margins, and
 * onDraw only paints it, so size changes after construction are not reflected.
 */
package com.galmelin.instamessage.free.user.photoverify.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galmelin.instamessage.free.R;
import com.galmelin.instamessage.free.util.ScreenMetrics;
import com.eltevia.ui.view.ViewUtils;

public class DarkView extends View {
    private Path path;
    private Paint paint;
    public DarkView(Context context) {
        super(context);
        init();
    }
    public DarkView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }
    public DarkView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init();
    }
    private void init() {
        int width = ScreenMetrics.getWidth(getContext());
        int height = ScreenMetrics.getHeight(getContext());
        paint = new Paint();
        paint.setAntiAlias(true);
        // Alpha 110 of 255 lets the content behind show through, darkened.
        paint.setARGB(110, 0, 0, 0);
        RectF rect = new RectF();
        rect.left = 0;
        rect.top = 0;
        rect.right = width;
        rect.bottom = height;
        float marginLeft = ViewUtils.getDimension(R.dimen.face_detect_margin_left);
        float marginRight = ViewUtils.getDimension(R.dimen.face_detect_margin_right);
        float marginTop = ViewUtils.getDimension(R.dimen.face_detect_margin_top);
        // Example: width 1080 with both side margins 90 gives radius 450, centred at x 540 and y
        // marginTop plus 450.
        float radius = (width-marginLeft-marginRight) / 2;
        path = new Path();
        path.addRect(rect, Path.Direction.CW);
        // The circle runs opposite to the rectangle, so under the default winding fill the
        // circle's area is left unpainted.
        path.addCircle((float)width / 2, marginTop + radius, radius, Path.Direction.CCW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

}
