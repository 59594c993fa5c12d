/*
 * Checks two draw behaviors of NativeTextView. On its first draw it sets maxLines to the whole
 * lines that fit its height. When a draw fails, the error goes to the analytics log tag instead of
 * being thrown.
 */
package com.bravoria.adadapter.NativeInterstitialAdapter.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tormerio.app.analytics.Analytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeTextViewTest {

    /**
     * Measures exactly 200 px wide by the given height, lays out and draws once. Math.max keeps
     * the bitmap at least one pixel tall, since createBitmap refuses a zero size.
     */
    private static NativeTextView drawn(float lineSpacing, int height) {
        NativeTextView view = new NativeTextView(RuntimeEnvironment.getApplication());
        view.setLineSpacing(0, lineSpacing);
        view.setText("A long body text that needs more lines than the view has room for, and more.");
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, height);
        view.draw(new Canvas(Bitmap.createBitmap(200, Math.max(height, 1), Bitmap.Config.ARGB_8888)));
        return view;
    }

    @Test
    public void theFirstDrawFitsWholeLinesToTheHeight() {
        int lineHeight = new NativeTextView(RuntimeEnvironment.getApplication()).getLineHeight();
        // A height of three and a half lines yields 3: the half line is dropped.
        assertEquals(3, drawn(1, lineHeight * 3 + lineHeight / 2).getMaxLines());
    }

    @Test
    public void aFailedDrawIsLoggedNotThrown() {
        drawn(0, 40); // no line height to divide by
        // The test only gets here if draw returned normally; the log must name the error event.
        assertTrue(ShadowLog.getLogsForTag(Analytics.TAG).toString().contains("HSInterstitial_Error"));
    }
}
