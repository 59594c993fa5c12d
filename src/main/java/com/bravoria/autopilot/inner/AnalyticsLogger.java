/*
 * A lazily created singleton whose methods each send one analytics event; the fixed ones pass
 * alternating key and value strings, so logIap(1.99) sends "AutoPilot_Iap" with value "1.99".
 * Values are turned to text by String.valueOf, so 2 becomes "2.0".
 */
package com.bravoria.autopilot.inner;

import com.tormerio.app.analytics.Analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Records the autopilot's events in the app's analytics, each under the name of its method
 * ("AutoPilot_MainAppOpen", "AutoPilot_AdShow", ...), with its value when it has one.
 */
public class AnalyticsLogger {
    private static AnalyticsLogger instance;

    /**
     * Synchronized so concurrent first calls still make a single instance.
     */
    public static synchronized AnalyticsLogger getInstance() {
        if (instance == null) {
            instance = new AnalyticsLogger();
        }
        return instance;
    }

    public void onSessionStart() {
        log("SessionStart");
    }

    public void onSessionEnd() {
        log("SessionEnd");
    }

    public void logMainAppOpen() {
        log("MainAppOpen");
    }

    public void logExtendedActive() {
        log("ExtendedActive");
    }

    public void logExtendedDeactive() {
        log("ExtendedDeactive");
    }

    public void logMainAppClose() {
        log("MainAppClose");
    }

    public void logAdShow() {
        log("AdShow");
    }

    public void logAdClick() {
        log("AdClick");
    }

    public void logAdNetworkMatched() {
        log("AdNetworkMatched");
    }

    public void logAdNetworkRequest() {
        log("AdNetworkRequest");
    }

    public void logAdAppRequest() {
        log("AdAppRequest");
    }

    public void logIap(double value) {
        log("Iap", "value", String.valueOf(value));
    }

    /** An event of a topic, with its value when it has one and any further parameters. */
    public void logTopicEvent(String topicId, String eventName, Double value, Map<String, String> params) {
        // A LinkedHashMap keeps the parameters in insertion order; params are added last, so a
        // params key named topic, event or value replaces the entry set above.
        Map<String, String> all = new LinkedHashMap<>();
        all.put("topic", topicId);
        all.put("event", eventName);
        if (value != null) {
            all.put("value", String.valueOf(value));
        }
        if (params != null) {
            all.putAll(params);
        }
        Analytics.logEvent("AutoPilot_TopicEvent", all);
    }

    public void logAppEvent(String eventName, Double value) {
        // Without a value only the event name is sent, never a "value" key of "null".
        if (value == null) {
            log("AppEvent", "event", eventName);
        } else {
            log("AppEvent", "event", eventName, "value", String.valueOf(value));
        }
    }

    /**
     * keyValues must alternate key and value; the AutoPilot_ prefix is added here, so callers pass
     * the name bare.
     */
    private static void log(String name, String... keyValues) {
        Analytics.logEvent("AutoPilot_" + name, keyValues);
    }
}
