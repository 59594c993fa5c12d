package com.tormerio.libcommon.image;

import com.eltevia.image.ImageCallback;

/** Hears the end of an ad image's load, on the main thread. */
public interface ImageLoadListener extends ImageCallback {
}
