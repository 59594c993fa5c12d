/*
 * Checks that HSIMTextView's layout holds a shortened text at a narrow width, while getText keeps
 * the full string. It also checks that the full string is laid out again once the width allows it.
 */
package com.eltevia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HSIMTextViewTest {

    /**
     * Measures, lays out and draws at the given width, then measures and lays out again. The
     * returned layout text therefore reflects any change the draw pass made. The height is fixed
     * at 50 px.
     */
    private static String drawnAt(HSIMTextView view, int width) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY);
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, width, 50);
        view.draw(new Canvas(Bitmap.createBitmap(width, 50, Bitmap.Config.ARGB_8888)));
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, width, 50);
        return view.getLayout().getText().toString();
    }

    @Test
    public void theFullTextIsKeptAndDrawnAgainOnceItFits() {
        HSIMTextView view = new HSIMTextView(RuntimeEnvironment.getApplication());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
        view.setSingleLine();
        view.setEllipsize(TextUtils.TruncateAt.END);
        String text = "A line of text far too long for a narrow view";
        view.setText(text);

        assertNotEquals(text, drawnAt(view, 100));
        // The view's own text stays the full string even while its layout shows less.
        assertEquals(text, view.getText().toString());
        // Reusing the same view at 2000 px shows that the shortened text was not kept.
        assertEquals(text, drawnAt(view, 2000));
    }
}
