/*
 * Builds the intents that move between the app's screens and reads the extras a screen was opened
 * with. The settings and profile screens are reached by action strings pinned to this app's
 * package. The profile intent carries the user's uid plus enum extras, which travel as
 * Serializable. The readers return null when the screen has no intent or the extra is absent.
 * activatePagePending is a plain static flag shared across the process.
 */
package com.galmelin.instamessage.free.activity;

import android.app.Activity;
import android.content.Intent;

import com.galmelin.instamessage.free.model.UserInfo;

/** Routes between the app's screens and reads where a screen was opened from. */
public class ActivityHelper {
    /** The intent extra naming where a screen was launched from, as free text. */
    public static final String EXTRA_LAUNCH_SOURCE = "launch_source";
    /** The intent extra holding the {@link EntrySource} that opened a screen. */
    public static final String EXTRA_ENTRY_SOURCE = "entry_source";

    /** The action of the intent that opens the settings screen. */
    public static final String ACTION_OPEN_SETTINGS = "com.galmelin.instamessage.free.action.OPEN_SETTINGS";
    /** The action of the intent that opens a user's profile, with the extras below. */
    public static final String ACTION_OPEN_PROFILE = "com.galmelin.instamessage.free.action.OPEN_PROFILE";
    /**
     * The profile intent's extras are the uid string, the ProfileSource and ProfileAction enums,
     * and the open-chat boolean. The profile screen must read them under these same keys.
     */
    public static final String EXTRA_UID = "uid";
    public static final String EXTRA_PROFILE_SOURCE = "profile_source";
    public static final String EXTRA_PROFILE_ACTION = "profile_action";
    public static final String EXTRA_OPEN_CHAT = "open_chat";

    /** True while the lock screen's activate page waits for an answer. */
    public static boolean activatePagePending;

    /** Where a profile was opened from. */
    public enum ProfileSource {
        LockScreen
    }

    /** The event that an action taken on the opened profile logs. */
    public enum ProfileAction {
        MiniChat_FromNearbyProfile_Message_Clicked
    }

    /** Where an edit screen was entered from. */
    public enum EntrySource {
        CompletionBar
    }

    /**
     * Null when the screen has no intent or the intent carries no such extra.
     */
    public static String getLaunchSource(Activity activity) {
        Intent intent = activity.getIntent();
        return intent == null ? null : intent.getStringExtra(EXTRA_LAUNCH_SOURCE);
    }

    /** The entry source of the screen, or null when its intent names none. */
    public static EntrySource getEntrySource(Activity activity) {
        Intent intent = activity.getIntent();
        // The cast expects an EntrySource under this key. An absent extra casts null to null,
        // while any other Serializable stored here throws ClassCastException.
        return intent == null ? null : (EntrySource) intent.getSerializableExtra(EXTRA_ENTRY_SOURCE);
    }

    public static void openSettings(Activity activity) {
        // Setting the package makes the implicit action resolve only to activities inside this
        // app.
        activity.startActivity(new Intent(ACTION_OPEN_SETTINGS).setPackage(activity.getPackageName()));
    }

    public static void openProfile(Activity activity, UserInfo user, ProfileSource source, ProfileAction action, boolean openChat) {
        // user must be non-null, because its uid is read while the intent is built.
        activity.startActivity(new Intent(ACTION_OPEN_PROFILE).setPackage(activity.getPackageName())
                .putExtra(EXTRA_UID, user.getUid()).putExtra(EXTRA_PROFILE_SOURCE, source)
                .putExtra(EXTRA_PROFILE_ACTION, action).putExtra(EXTRA_OPEN_CHAT, openChat));
    }
}
