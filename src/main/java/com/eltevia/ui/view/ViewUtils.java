/*
 * Reads dimension resources through the application context and returns pixels with the screen
 * density applied.
 */
package com.eltevia.ui.view;

import com.eltevia.app.BaseApplication;

public class ViewUtils {
    /** A dimension resource in pixels. */
    public static float getDimension(int resId) {
        return BaseApplication.getContext().getResources().getDimension(resId);
    }
}
