/*
 * Makes sure the images folder exists under the app's cache dir. mkdirs gives false when the
 * folder already exists, and that result is ignored.
 */
package com.galmelin.instamessage.free.storage.cache;

import com.eltevia.app.BaseApplication;

import java.io.File;

public class CacheInitializer {
    /** Creates the disk cache folder of downloaded images. */
    public static void init() {
        new File(BaseApplication.getContext().getCacheDir(), "images").mkdirs();
    }
}
