/*
 * Renders DarkView into a full-screen bitmap with native graphics. It checks that the view masks
 * everything with partial alpha except a fully clear circle. The circle's diameter is the screen
 * width minus the left margin on each side, and its top edge sits at the top margin. Samples are
 * taken 3 pixels inside and outside the edge so antialiased pixels are not tested.
 */
package com.galmelin.instamessage.free.user.photoverify.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.galmelin.instamessage.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DarkViewTest {

    @Test
    public void darkensTheScreenAroundARoundHoleBetweenTheMargins() {
        Context app = RuntimeEnvironment.getApplication();
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        DarkView view = new DarkView(app);
        // Lays the view out at display size so the hole's geometry matches the values computed
        // below.
        view.layout(0, 0, width, height);
        Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));

        float left = app.getResources().getDimension(R.dimen.face_detect_margin_left);
        float top = app.getResources().getDimension(R.dimen.face_detect_margin_top);
        // For example, a width of 480 with a left margin of 40 gives a radius of (480 - 80) / 2 =
        // 200, and a top margin of 100 puts the centre at y = 300.
        int radius = (int) ((width - 2 * left) / 2);
        int centreY = (int) top + radius;
        assertEquals(0, Color.alpha(shot.getPixel(width / 2, centreY)));
        assertEquals(0, Color.alpha(shot.getPixel(width / 2 + radius - 3, centreY)));
        // Just outside the right edge of the circle, the pixel has the mask's alpha.
        assertEquals(110, Color.alpha(shot.getPixel(width / 2 + radius + 3, centreY)));
        assertEquals(110, Color.alpha(shot.getPixel(width / 2, centreY + radius + 3)));
        // A corner pixel far from the hole is masked too.
        assertEquals(110, Color.alpha(shot.getPixel(1, 1)));
    }
}
