package com.tormerio.app.analytics;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The events that {@link Analytics} wrote to the log, oldest first. */
public class LoggedEvents {
    public static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Analytics.TAG)) {
            events.add(item.msg);
        }
        return events;
    }
}
