/*
 * Loader-wide notice, called after the per-load ImageCallback for every load that is not
 * cancelled.
 */
package com.eltevia.listener;

import com.tormerio.commons.utils.AppError;

/** Hears every load of an image loader end, on the main thread. */
public interface ImageLoadListener {
    void onLoaded();

    void onFailed(AppError error);
}
