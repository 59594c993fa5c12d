/*
 * Reads the opening kind back out of a screen's intent. The result is null when the extra is
 * absent, and any value of another type under the key throws ClassCastException.
 */
package com.galmelin.instamessage.free.activity;

import android.app.Activity;

/**
 * The way a screen was opened, given by its opener in the intent extra {@link #EXTRA_KIND}: pushed
 * from the profile, or presented from below. A screen started without it has no kind.
 */
public class ActivityKind {
    public static final String EXTRA_KIND = "activity_kind";

    public enum Kind {
        Profile, Presented
    }

    public static Kind getKind(Activity activity) {
        return (Kind) activity.getIntent().getSerializableExtra(EXTRA_KIND);
    }
}
