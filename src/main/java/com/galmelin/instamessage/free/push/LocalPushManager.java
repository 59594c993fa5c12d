/*
 * Names each local push by an action string and the notification text shown for it. of turns a
 * received action back into its constant.
 */
package com.galmelin.instamessage.free.push;

import com.galmelin.instamessage.free.R;

/** The app's local pushes, each sent to LocalPushReceiver with its action in the "action" extra. */
public class LocalPushManager {
    public enum PushAction {
        NEARBY_PHOTO_REPEAT("nearby_photo_repeat", R.string.local_push_nearby_photo),
        CHECK_IN("check_in", R.string.local_push_check_in);

        public final String action;
        /** The notification's text. */
        public final int textResId;

        PushAction(String action, int textResId) {
            this.action = action;
            this.textResId = textResId;
        }

        /**
         * Matching ignores case, so "CHECK_IN" or "Check_In" both give CHECK_IN. An unknown
         * action, or null, gives null.
         */
        public static PushAction of(String action) {
            for (PushAction pushAction : values()) {
                if (pushAction.action.equalsIgnoreCase(action)) {
                    return pushAction;
                }
            }
            return null;
        }
    }
}
