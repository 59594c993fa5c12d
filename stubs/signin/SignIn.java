package signin;

import com.galmelin.instamessage.free.activity.IMApplication;
import com.galmelin.instamessage.free.data.BackendClient;
import com.galmelin.instamessage.free.data.LoginManager;
import com.galmelin.instamessage.free.model.UserInfo;
import com.galmelin.instamessage.free.user.UserProfile;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * Stand-in for the app's sign-in service, which is not in this tree. Signing in as a user leaves
 * what the app's sign-in would: the user's id with a new uid token and session id where
 * {@link LoginManager} reads them, and the user's profile record on the device, taken from the
 * backend's copy (GET profile?uid=), where {@link UserInfo} and {@link UserProfile} read it.
 */
public class SignIn {
    /** Signs the user in; an IOException when the backend holds no profile for the user. */
    public static void signIn(String uid) throws IOException, JSONException {
        JSONObject profile = new JSONObject(BackendClient.get("profile?uid=" + URLEncoder.encode(uid, "UTF-8")));
        Record record = new Record(new UserInfo(uid));
        for (String[] field : UserProfile.FIELDS) {
            record.set(field[0], profile.optString(field[1]));
        }
        record.setPortraitUrl(profile.optString("ptrt"));
        record.save();
        record.release();
        IMApplication.getPreferences().edit().putString(LoginManager.PREF_UID, uid)
                .putString(LoginManager.PREF_UID_TOKEN, UUID.randomUUID().toString())
                .putString(LoginManager.PREF_SESSION_ID, UUID.randomUUID().toString()).commit();
    }

    /** The user's record, written under the keys that the app reads. */
    private static class Record extends UserProfile {
        Record(UserInfo user) {
            super(user);
        }

        void set(String key, String value) {
            setValue(key, value);
        }
    }
}
