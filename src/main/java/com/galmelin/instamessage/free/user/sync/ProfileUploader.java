/*
 * Runs one POST of a profile JSON on the app's task executor and reports back through the main
 * looper. The worker lists the profile's top-level keys as the fields and reads an "errors" object
 * from the reply, turning each entry into an error code. A failure to connect or read becomes one
 * "network" entry, so an empty map means the reply had no "errors" object.
 */
package com.galmelin.instamessage.free.user.sync;

import android.os.Handler;
import android.os.Looper;

import com.galmelin.instamessage.free.activity.TaskExecutor;
import com.tormerio.commons.config.HSConfig;
import com.tormerio.commons.utils.HSLog;
import com.tormerio.profile.ProfileSync;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Sends a profile to the backend ("profile" under the config's Backend/Url) in the background. The
 * callback runs on the main thread with the fields sent and the errors by field: none when the
 * backend took the profile, the backend's own otherwise, and "network" when it was not reached.
 */
public class ProfileUploader {
    public interface Callback {
        void onFinished(List<String> fields, Map<String, ProfileSync.ErrorCode> errors);
    }

    public static void upload(final JSONObject profile, final Callback callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<String> fields = new ArrayList<>();
                // The keys are read before the post, so the list holds every key sent, "uid"
                // included, whatever the answer.
                for (Iterator<String> keys = profile.keys(); keys.hasNext(); ) {
                    fields.add(keys.next());
                }
                final Map<String, ProfileSync.ErrorCode> errors = new HashMap<>();
                try {
                    JSONObject found = post(profile).optJSONObject("errors");
                    if (found != null) {
                        for (Iterator<String> keys = found.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            // Only the text "missing" gives MISSING; anything else gives INVALID.
                            // So {"city":"missing","bio":"long"} gives city MISSING and bio
                            // INVALID.
                            errors.put(key, "missing".equals(found.optString(key))
                                    ? ProfileSync.ErrorCode.MISSING : ProfileSync.ErrorCode.INVALID);
                        }
                    }
                } catch (IOException e) {
                    HSLog.w("profile upload failed: " + e);
                    errors.put("network", ProfileSync.ErrorCode.NETWORK);
                } catch (JSONException e) {
                    // A reply that is not a JSON object, an empty body included, becomes one
                    // "body" entry.
                    errors.put("body", ProfileSync.ErrorCode.INVALID);
                }
                // Posting to the main looper lets callbacks touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinished(fields, errors);
                    }
                });
            }
        });
    }

    private static JSONObject post(JSONObject profile) throws IOException, JSONException {
        // "profile" is added with no separator, so the configured value must end with one. With no
        // value set, the URL is just "profile", which new URL rejects with an IOException that is
        // reported as "network".
        URL url = new URL(HSConfig.getString("", "Backend", "Url") + "profile");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(profile.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Codes of 400 and up read the error stream, so an error reply's "errors" object is
            // still read. A null error stream leaves the body empty.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
