/*
 * A TextView that, on its first draw, sets its line count to as many whole lines as fit its
 * measured height. Any exception thrown while drawing is caught, and an analytics event is logged
 * with the computed line count and the text.
 */
package com.bravoria.adadapter.NativeInterstitialAdapter.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tormerio.app.analytics.Analytics;

public class NativeTextView extends TextView {
    private boolean linesCalculated = false;

    public NativeTextView(final Context context) {
        super(context);
    }

    public NativeTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Stays -1 in the logged message when the lines were calculated on an earlier draw, or
        // when the calculation threw before returning.
        int lines = -1;
        try {
            if (!linesCalculated) {
                lines = calculateLines();
                // Set only after calculateLines returns, so a calculation that throws is tried
                // again on the next draw.
                linesCalculated = true;
            }
            super.onDraw(canvas);
        } catch (Exception e) {
            Analytics.logEvent("HSInterstitial_Error", "TextViewDraw", String.valueOf(lines) + " : " + getText());
        }
    }

    // Fits the number of lines to the measured height.
    private int calculateLines() {
        final int measuredHeight = getMeasuredHeight();
        final int measuredLineHeight = getLineHeight();
        // Integer division drops a partial line: a height of 100 with a line height of 30 gives 3
        // lines. A line height of 0 throws ArithmeticException, which onDraw catches.
        int line = measuredHeight / measuredLineHeight;
        this.setLines(line);
        return line;
    }
}
