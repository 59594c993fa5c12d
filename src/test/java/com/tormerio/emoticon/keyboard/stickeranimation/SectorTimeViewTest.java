package com.tormerio.emoticon.keyboard.stickeranimation;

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
public class SectorTimeViewTest {

    @Test
    public void drawsTheSectorInItsOwnBoundsWhereverItSits() {
        SectorTimeView view = new SectorTimeView(RuntimeEnvironment.getApplication());
        view.setColor(Color.RED);
        view.setSweepAngle(90);
        view.layout(50, 50, 150, 150);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        // A quarter from 12 to 3 o'clock around the view's centre (50, 50).
        assertEquals(Color.RED, bitmap.getPixel(70, 30));
        assertEquals(0, Color.alpha(bitmap.getPixel(30, 30)));
        assertEquals(0, Color.alpha(bitmap.getPixel(70, 70)));
    }
}
