/*
 * Screen helpers: hiding the keyboard through the input method service, comparing two times by
 * calendar day in the device's default time zone, and reading the signed-in user's gender through
 * a short-lived UserProfile.
 */
package com.eltevia.common.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.galmelin.instamessage.free.model.UserInfo;
import com.galmelin.instamessage.free.user.UserProfile;
import com.tormerio.profile.ProfileTypes;

import java.util.Calendar;

/** Small helpers for the screens. */
public class CommonUtils {
    /** Hides the soft keyboard that the view's window shows. */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null view, for example when nothing has focus, leaves the keyboard as it is.
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Whether the two times fall on the same calendar day here. */
    public static boolean isSameDay(long time1, long time2) {
        Calendar day1 = Calendar.getInstance();
        day1.setTimeInMillis(time1);
        Calendar day2 = Calendar.getInstance();
        day2.setTimeInMillis(time2);
        // Year and day of year must both match, so 23:30 and 00:30 of the next day give false, and
        // so does the same day number in two different years.
        return day1.get(Calendar.YEAR) == day2.get(Calendar.YEAR) && day1.get(Calendar.DAY_OF_YEAR) == day2.get(Calendar.DAY_OF_YEAR);
    }

    /** The signed-in user's gender; NO_VALUE when nobody is signed in or none is given. */
    public static ProfileTypes.Gender getCurrentGender() {
        UserInfo user = UserInfo.getCurrent();
        if (user == null) {
            return ProfileTypes.Gender.NO_VALUE;
        }
        UserProfile profile = new UserProfile(user);
        ProfileTypes.Gender gender = profile.getGender();
        // Released once the gender has been read; the returned enum does not depend on the
        // profile.
        profile.release();
        return gender;
    }
}
