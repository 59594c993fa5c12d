/*
 * Each call builds a new BitmapFactory.Options, so changes one caller makes never reach another's
 * decoding.
 */
package com.bravoria.adadapter;

import android.graphics.BitmapFactory;

/** How the ad views decode their images. */
public class ImageConfig {
    /** A fresh set of the default decoding options, which the caller may change. */
    public static BitmapFactory.Options getDefault() {
        return new BitmapFactory.Options();
    }
}
