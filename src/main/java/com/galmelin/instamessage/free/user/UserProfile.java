/*
 * Adds typed getters and setters over the key-value record of AppStatus. Enums are kept as
 * lower-case names and dates as text, with "" standing for no value. upload renames the keys
 * through FIELDS and writes the device copy inside its own callback, before the caller's callback
 * runs.
 */
package com.galmelin.instamessage.free.user;

import com.galmelin.instamessage.free.model.AppStatus;
import com.galmelin.instamessage.free.model.UserInfo;
import com.galmelin.instamessage.free.user.sync.ProfileUploader;
import com.tormerio.profile.ProfileSync;
import com.tormerio.profile.ProfileTypes;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A user's own profile: the user's record on the device, the one that {@link AppStatus} keeps (so
 * the bio is one value for both), with the fields that the profile screens edit under their keys:
 * nickname "fl_nm", gender "gndr_v" ("male" or "female"), birth date "brth_v" (MM-dd-yyyy), "city"
 * and where it came from "loc_src" ("device" or "ip"), signature "sign" and "hobby".
 * {@link #upload} sends the profile to the backend and keeps it on the device once the backend
 * took it.
 */
public class UserProfile extends AppStatus {
    /** Each record key with the backend's name for it. */
    public static final String[][] FIELDS = {{"fl_nm", "nickname"}, {"gndr_v", "gender"},
            {"brth_v", "birthday"}, {"city", "city"}, {"sign", "signature"}, {"hobby", "hobby"},
            {"bio", "bio"}, {"status", "status"}, {"interest", "interest"}};

    public UserProfile(UserInfo user) {
        super(user);
    }

    /**
     * A new format is made on each call, because a SimpleDateFormat keeps parse state inside it
     * and must not be shared between threads. Locale.US keeps the digits plain.
     */
    private static SimpleDateFormat dateFormat() {
        return new SimpleDateFormat("MM-dd-yyyy", Locale.US);
    }

    /**
     * Upper-cases the stored text to find the constant, so "male" gives the one named MALE. Text
     * with no such constant, "" included, gives none.
     */
    private static <T extends Enum<T>> T parse(Class<T> type, String value, T none) {
        try {
            return Enum.valueOf(type, value.toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return none;
        }
    }

    /** The value under a record key, "" when there is none. */
    public String get(String key) {
        return getValue(key);
    }

    public String getNickname() {
        return getValue("fl_nm");
    }

    public void setNickname(String nickname) {
        setValue("fl_nm", nickname);
    }

    public ProfileTypes.Gender getGender() {
        return parse(ProfileTypes.Gender.class, getValue("gndr_v"), ProfileTypes.Gender.NO_VALUE);
    }

    public void setGender(ProfileTypes.Gender gender) {
        // NO_VALUE is stored as "", and any other value as its lower-case name, which parse reads
        // back.
        setValue("gndr_v", gender == ProfileTypes.Gender.NO_VALUE ? "" : gender.name().toLowerCase(Locale.US));
    }

    /** The birth date, or null when none is given. */
    public Date getBirthDate() {
        try {
            // The format is lenient by default, so text outside the calendar rolls over:
            // "13-01-2000" gives 1 January 2001. Text that does not parse at all gives null, like
            // an empty value.
            return getValue("brth_v").isEmpty() ? null : dateFormat().parse(getValue("brth_v"));
        } catch (ParseException e) {
            return null;
        }
    }

    public void setBirthDate(Date birthDate) {
        // For example, 5 March 1990 is stored as "03-05-1990", in the device's time zone.
        setValue("brth_v", birthDate == null ? "" : dateFormat().format(birthDate));
    }

    public String getCity() {
        return getValue("city");
    }

    public ProfileTypes.LocationSource getLocationSource() {
        return parse(ProfileTypes.LocationSource.class, getValue("loc_src"), ProfileTypes.LocationSource.NO_VALUE);
    }

    public void setSignature(String signature) {
        setValue("sign", signature);
    }

    public void setHobby(String hobby) {
        setValue("hobby", hobby);
    }

    /**
     * Sends the profile to the backend and keeps it on the device only once the backend took it, so
     * that after a failure the changes are still to upload; the callback hears the answer.
     */
    public void upload(final ProfileUploader.Callback callback) {
        // Keys go out under the second column of FIELDS, so "fl_nm" is sent as "nickname". Only
        // keys in FIELDS are sent, so "loc_src" is not, and "uid" is added first.
        JSONObject json = new JSONObject();
        try {
            json.put("uid", getUserInfo().getUid());
            for (String[] field : FIELDS) {
                json.put(field[1], getValue(field[0]));
            }
        } catch (JSONException e) {
            // The exception is rethrown unchecked, so callers of upload need no catch.
            throw new IllegalStateException(e);
        }
        ProfileUploader.upload(json, new ProfileUploader.Callback() {
            @Override
            public void onFinished(List<String> fields, Map<String, ProfileSync.ErrorCode> errors) {
                if (errors.isEmpty()) {
                    // The device copy is written only when no field failed, and before the caller
                    // hears the answer.
                    save();
                }
                callback.onFinished(fields, errors);
            }
        });
    }
}
