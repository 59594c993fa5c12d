/*
 * Receives one load's result: a decoded bitmap, or an AppError carrying an ImageLoader error code.
 */
package com.eltevia.image;

import android.graphics.Bitmap;

import com.tormerio.commons.utils.AppError;

/** Hears the end of an image load, on the main thread. */
public interface ImageCallback {
    void onSuccess(Bitmap bitmap);

    void onFailure(AppError error);
}
