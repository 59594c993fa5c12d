/*
 * Hides the soft keyboard when a screen is being left, through CommonUtils, using the screen's
 * focused view when no view is passed.
 */
package com.eltevia.common.utils;

import android.app.Activity;
import android.view.View;

public class ActivityUtils {
    /**
     * Tidies a screen that is going away: hides the soft keyboard of the given view, or of the
     * screen's focused view when none is given.
     */
    public static void cleanUp(Activity activity, View view) {
        CommonUtils.hideKeyboard(activity, view != null ? view : activity.getCurrentFocus());
    }
}
