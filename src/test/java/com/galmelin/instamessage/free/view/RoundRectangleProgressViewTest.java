package com.galmelin.instamessage.free.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundRectangleProgressViewTest {

    private static Bitmap draw(RoundRectangleProgressView bar, int width, int height) {
        bar.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void aResizedBarIsClippedToItsNewShapeAlone() {
        RoundRectangleProgressView bar = new RoundRectangleProgressView(RuntimeEnvironment.getApplication());
        bar.setBackColor(Color.RED);
        draw(bar, 100, 20);
        Bitmap circle = draw(bar, 100, 100);
        assertEquals(Color.RED, circle.getPixel(50, 50));
        // (2, 10) lies in the round end of the first 100 x 20 pill, outside the circle the bar is now.
        assertEquals(Color.TRANSPARENT, circle.getPixel(2, 10));
    }
}
