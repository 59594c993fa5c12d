/*
 * A single mutable reference: setBitmap replaces it, clear nulls it, and neither one touches the
 * bitmap itself, which the cache may share.
 */
package com.eltevia.image;

import android.graphics.Bitmap;

/**
 * Holds the bitmap a view shows. Clearing only lets go of it: the bitmap may still be in the
 * memory cache and be shown again, so it is never recycled here.
 */
public class BitmapHolder {
    private Bitmap bitmap;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void clear() {
        bitmap = null;
    }
}
