/*
 * Holds the parsed YAML as a static tree of maps that load replaces whole, and walks that tree for
 * each typed getter. The getters fall back to their default, or to null, instead of throwing.
 * Before load runs, they see an empty config.
 */
package com.tormerio.commons.config;

import android.content.Context;

import com.tormerio.commons.utils.HSLog;

import org.yaml.snakeyaml.Yaml;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

/**
 * The app's configuration: a YAML asset read once at start. Values are looked up by a path of
 * keys, each naming a map inside the one before; a missing path gives the caller's default.
 */
public class HSConfig {
    private static Map<String, ?> root = Collections.emptyMap();

    /** Loads the named YAML asset; a missing or broken file leaves an empty config. */
    public static void load(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            Object data = new Yaml().load(in);
            // A top level that is a list or a single value also gives an empty config.
            root = data instanceof Map ? (Map<String, ?>) data : Collections.<String, Object>emptyMap();
        } catch (Exception e) {
            HSLog.e("config " + fileName + " not loaded: " + e);
            root = Collections.emptyMap();
        }
    }

    private static Object get(String... path) {
        Object node = root;
        for (String key : path) {
            // Reaching a leaf before the path ends gives null, such as a path that goes below a
            // string value.
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** The map at the path, or null when there is none. */
    public static Map<String, ?> getMap(String... path) {
        Object value = get(path);
        return value instanceof Map ? (Map<String, ?>) value : null;
    }

    public static String getString(String defaultValue, String... path) {
        Object value = get(path);
        // Numbers and booleans are turned into text, so 15 gives "15". A map gives the default.
        return value == null || value instanceof Map ? defaultValue : String.valueOf(value);
    }

    public static boolean getBoolean(boolean defaultValue, String... path) {
        Object value = get(path);
        // Text is true only when it equals "true", ignoring case.
        return value instanceof Boolean ? (Boolean) value : value == null ? defaultValue : Boolean.parseBoolean(String.valueOf(value));
    }

    public static int getInteger(int defaultValue, String... path) {
        Object value = get(path);
        // Fractions are cut toward zero, so 2.9 gives 2. Numeric text gives the default.
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }
}
