/*
 * Holds the parsed topics in one volatile field, read at construction and swapped whole by a
 * background fetch. A variation lookup goes from the topic id to its cases, then to the case index
 * stored per topic in the autopilot_cases preferences, drawing and saving an index when none fits.
 * The first getInstance call reads the file on the calling thread.
 */
package com.bravoria.autopilot.inner;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravoria.autopilot.utils.Logger;
import com.eltevia.app.BaseApplication;
import com.galmelin.instamessage.free.activity.TaskExecutor;
import com.tormerio.commons.config.HSConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The A/B-test topics. They come from the JSON file that the config's {@code libAutoPilot/ConfigFile}
 * names: an asset, until a newer copy has been fetched from {@code libAutoPilot/RemoteConfigUrl}
 * (at each session start, or when the app asks). The file maps each topic id to its test cases:
 * <pre>{"topic-1": {"cases": [{"weight": 1, "variations": {"color": "blue"}}, ...]}}</pre>
 * Each install tests one case of a topic, picked once by the cases' weights and kept; a
 * variation's value is the one that case gives it.
 */
public class TopicManager {
    private static final String PREFS = "autopilot_cases";
    private static TopicManager instance;
    /**
     * Volatile so a swap made on the executor's thread is seen by readers on other threads; the
     * object is replaced, never edited here.
     */
    private volatile JSONObject topics;

    public static synchronized TopicManager getInstance() {
        if (instance == null) {
            instance = new TopicManager();
        }
        return instance;
    }

    private TopicManager() {
        topics = load();
    }

    private static Context context() {
        return BaseApplication.getContext();
    }

    private static String configFile() {
        return HSConfig.getString("", "libAutoPilot", "ConfigFile");
    }

    /** Where the fetched copy of the topics file is kept. */
    private static File fetchedFile() {
        // The fetched copy is named after the config file, so "topics.json" is kept as
        // autopilot_topics.json in the app's files directory.
        return new File(context().getFilesDir(), "autopilot_" + configFile());
    }

    private static JSONObject load() {
        if (configFile().isEmpty()) {
            return new JSONObject();
        }
        File fetched = fetchedFile();
        // An existing fetched copy always wins over the asset; if it fails to parse, the result is
        // an empty object, not the asset.
        try (InputStream in = fetched.exists() ? new FileInputStream(fetched) : context().getAssets().open(configFile())) {
            return new JSONObject(read(in));
        } catch (IOException | JSONException e) {
            Logger.warning("topics file " + configFile() + " not read: " + e);
            return new JSONObject();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        // Bytes are collected first and decoded once, so a UTF-8 character split across two reads
        // stays whole.
        return out.toString("UTF-8");
    }

    public void onSessionStart() {
        fetchRemoteConfig();
    }

    public void onSessionEnd() {
        Logger.debug("session end: " + topics.length() + " topics");
    }

    /** Fetches the topics file anew in the background; a good copy is kept and used at once. */
    public void fetchRemoteConfig() {
        final String url = HSConfig.getString("", "libAutoPilot", "RemoteConfigUrl");
        if (url.isEmpty()) {
            Logger.info("yaml libAutoPilot-RemoteConfigUrl is empty");
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    try {
                        // A non-200 reply becomes an IOException, caught below, so the stored file
                        // and the field stay as they were.
                        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            throw new IOException("HTTP " + connection.getResponseCode());
                        }
                        String body = read(connection.getInputStream());
                        // Parsing comes before writing, so a body that isn't a JSON object never
                        // replaces the stored copy; the swap below follows only a complete write.
                        JSONObject fetched = new JSONObject(body);
                        try (OutputStream out = new FileOutputStream(fetchedFile())) {
                            out.write(body.getBytes(StandardCharsets.UTF_8));
                        }
                        topics = fetched;
                        Logger.info("topics fetched from " + url);
                        Logger.debug(body);
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException | JSONException e) {
                    Logger.info("topics not fetched from " + url + ": " + e);
                }
            }
        });
    }

    /** The topic, or an empty one when the file has no such topic. */
    public JSONObject getTopic(String topicId) {
        // A null id or a missing topic gives a new empty object each time, so edits to it are
        // lost.
        JSONObject topic = topicId == null ? null : topics.optJSONObject(topicId);
        return topic == null ? new JSONObject() : topic;
    }

    public JSONObject getAllTopics() {
        // The live object is shared, not copied; a later fetch replaces it rather than changing
        // it.
        return topics;
    }

    /** The value that the case this install tests gives the variation, or null. */
    public Serializable getVariation(String topicId, String variationName) {
        JSONObject testCase = currentCase(topicId);
        JSONObject variations = testCase == null ? null : testCase.optJSONObject("variations");
        Object value = variations == null || variationName == null ? null : variations.opt(variationName);
        // JSON null counts as no value; Strings, Numbers and Booleans pass as they are, and
        // anything else comes back as its toString() text.
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        return value instanceof Serializable ? (Serializable) value : value.toString();
    }

    /** The MD5 of the variation's value, which tells whether it has changed; "" without a value. */
    public String getVariationChecksum(String topicId, String variationName) {
        Serializable value = getVariation(topicId, variationName);
        if (value == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.toString().getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the digest positive and %032x pads it, so a digest starting with a
            // zero byte still yields 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject currentCase(String topicId) {
        JSONArray cases = getTopic(topicId).optJSONArray("cases");
        if (cases == null || cases.length() == 0) {
            return null;
        }
        SharedPreferences prefs = context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int index = prefs.getInt(topicId, -1);
        // -1 means no pick yet; an index past the current cases, as after the file lost cases, is
        // drawn again, and apply saves it in the background.
        if (index < 0 || index >= cases.length()) {
            index = pick(cases);
            prefs.edit().putInt(topicId, index).apply();
        }
        return cases.optJSONObject(index);
    }

    /** A case drawn by the cases' weights (1 when a case gives none). */
    private static int pick(JSONArray cases) {
        double total = 0;
        for (int i = 0; i < cases.length(); i++) {
            total += weight(cases, i);
        }
        // With weights 1 and 3 the total is 4; a draw of 2.5 goes to 1.5 then -1.5, picking index
        // 1, so index 1 comes up three times in four.
        double draw = Math.random() * total;
        for (int i = 0; i < cases.length(); i++) {
            draw -= weight(cases, i);
            if (draw < 0) {
                return i;
            }
        }
        // Reached when the draw never goes below zero, as with all weights 0 and a total of 0,
        // which gives the last case.
        return cases.length() - 1;
    }

    private static double weight(JSONArray cases, int i) {
        JSONObject testCase = cases.optJSONObject(i);
        // Entries that aren't objects weigh 0, so they are never drawn unless every case weighs 0.
        return testCase == null ? 0 : testCase.optDouble("weight", 1);
    }
}
