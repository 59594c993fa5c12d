package com.galmelin.instamessage.free.activity;

import android.app.Activity;
import android.content.Intent;

/** Routes between the app's screens and reads where a screen was opened from. */
public class ActivityHelper {
    /** The intent extra naming where a screen was launched from, as free text. */
    public static final String EXTRA_LAUNCH_SOURCE = "launch_source";
    /** The intent extra holding the {@link EntrySource} that opened a screen. */
    public static final String EXTRA_ENTRY_SOURCE = "entry_source";

    /** Where an edit screen was entered from. */
    public enum EntrySource {
        CompletionBar
    }

    public static String getLaunchSource(Activity activity) {
        Intent intent = activity.getIntent();
        return intent == null ? null : intent.getStringExtra(EXTRA_LAUNCH_SOURCE);
    }

    /** The entry source of the screen, or null when its intent names none. */
    public static EntrySource getEntrySource(Activity activity) {
        Intent intent = activity.getIntent();
        return intent == null ? null : (EntrySource) intent.getSerializableExtra(EXTRA_ENTRY_SOURCE);
    }
}
