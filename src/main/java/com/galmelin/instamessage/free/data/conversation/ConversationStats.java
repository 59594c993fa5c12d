/*
 * A single shared instance reads both counts from the app's preferences on every call. The counts
 * therefore reflect the latest stored values and are 0 until first written.
 */
package com.galmelin.instamessage.free.data.conversation;

import com.galmelin.instamessage.free.activity.IMApplication;

/** The user's conversation and friend counts, as the chat module last stored them. */
public class ConversationStats {
    /**
     * Public keys, so whatever writes the counts and these getters agree on where they live.
     */
    public static final String PREF_CONVERSATION_COUNT = "conversation_count";
    public static final String PREF_FRIEND_COUNT = "friend_count";
    private static final ConversationStats instance = new ConversationStats();

    public static ConversationStats getInstance() {
        return instance;
    }

    public int getConversationCount() {
        return IMApplication.getPreferences().getInt(PREF_CONVERSATION_COUNT, 0);
    }

    public int getFriendCount() {
        return IMApplication.getPreferences().getInt(PREF_FRIEND_COUNT, 0);
    }
}
