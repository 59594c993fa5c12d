/*
 * Draws a red child through RoundFrameLayout into a 100x100 bitmap and samples pixels to check
 * that each corner is clipped by its own radius. The per-corner topLeftRadius attribute overrides
 * the shared radius for that corner only.
 */
package com.bravoria.weather.plugin;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes draw produce real pixels that getPixel can read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundFrameLayoutTest {

    @Test
    public void cutsEachCornerToItsRadius() {
        RoundFrameLayout frame = new RoundFrameLayout(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.radius, "10px").addAttribute(R.attr.topLeftRadius, "30px").build());
        View child = new View(RuntimeEnvironment.getApplication());
        child.setBackgroundColor(Color.RED);
        frame.addView(child, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frame.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(bitmap));

        assertEquals(Color.RED, bitmap.getPixel(50, 50));
        // The top left corner is cut to 30 px, the others to the 10 px radius.
        assertEquals(0, Color.alpha(bitmap.getPixel(6, 6)));
        // A 10 px top right corner is centered at (90,10). (93,6) lies 5 px from it, inside the
        // arc, so it is red.
        assertEquals(Color.RED, bitmap.getPixel(93, 6));
        // (99,0) lies about 13 px from (90,10), outside the 10 px arc.
        assertEquals(0, Color.alpha(bitmap.getPixel(99, 0)));
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 99)));
        assertEquals(0, Color.alpha(bitmap.getPixel(99, 99)));
        assertEquals(Color.RED, bitmap.getPixel(93, 93));
    }
}
