/*
 * Converts drawables to ARGB_8888 bitmaps and scales bitmaps; both return new bitmaps.
 */
package com.eltevia.ui.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/** Turns drawables into bitmaps and scales them. */
public class BitmapUtils {
    /** A new bitmap of the drawable at its intrinsic size. */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds span the whole bitmap, which has the drawable's intrinsic size, so the
        // drawable fills it.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /** A filtered copy of the bitmap at the size; the source is left as it is. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // true turns on bilinear filtering, which looks smoother when shrinking or enlarging.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
