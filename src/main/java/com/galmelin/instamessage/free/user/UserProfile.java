package com.galmelin.instamessage.free.user;

import com.galmelin.instamessage.free.model.AppStatus;
import com.galmelin.instamessage.free.model.UserInfo;
import com.tormerio.profile.ProfileTypes;

import java.util.Locale;

/**
 * A user's own profile: the user's record on the device, the one that {@link AppStatus} keeps,
 * with its gender under "gndr_v" ("male" or "female").
 */
public class UserProfile extends AppStatus {
    public UserProfile(UserInfo user) {
        super(user);
    }

    private static <T extends Enum<T>> T parse(Class<T> type, String value, T none) {
        try {
            return Enum.valueOf(type, value.toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return none;
        }
    }

    public ProfileTypes.Gender getGender() {
        return parse(ProfileTypes.Gender.class, getValue("gndr_v"), ProfileTypes.Gender.NO_VALUE);
    }
}
