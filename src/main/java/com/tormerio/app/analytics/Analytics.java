/*
 * Writes events to the Android log at info level. The two session events take their parameters
 * from a provider that the app sets; with none set, they log the name alone.
 */
package com.tormerio.app.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's event log. Each event is written to the Android log under the tag "Analytics" as its
 * name followed by its parameters, for example {@code Token_Existence_Result_Succeed {Time=(5-15]}}.
 */
public class Analytics {
    public static final String TAG = "Analytics";
    private static ParamsProvider paramsProvider;

    public static void setSessionParamsProvider(ParamsProvider provider) {
        paramsProvider = provider;
    }

    public static void logEvent(String name) {
        // The cast picks the Map overload; a bare null would be ambiguous between it and the
        // varargs one.
        logEvent(name, (Map) null);
    }

    /** Logs an event with its parameters given as key, value, key, value... */
    public static void logEvent(String name, String... keyValues) {
        Map<String, String> params = new LinkedHashMap<>();
        // An odd last key is dropped, so ("a","1","b") gives {a=1}. A repeated key keeps its last
        // value but its first place.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        logEvent(name, params);
    }

    public static void logEvent(String name, Map params) {
        // A null or empty map logs the name alone, without braces.
        Log.i(TAG, params == null || params.isEmpty() ? name : name + " " + params);
    }

    /** Called by the application when a session starts. */
    public static void onSessionStart() {
        logEvent("SessionStart", paramsProvider == null ? null : paramsProvider.getSessionStartParams());
    }

    /** Called by the application when a session ends. */
    public static void onSessionEnd() {
        logEvent("SessionEnd", paramsProvider == null ? null : paramsProvider.getSessionEndParams());
    }
}
