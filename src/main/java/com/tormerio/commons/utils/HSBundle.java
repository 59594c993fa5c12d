/*
 * Wraps a plain HashMap, so a missing key and a key stored with null both give null, and put
 * replaces an earlier value.
 */
package com.tormerio.commons.utils;

import java.util.HashMap;
import java.util.Map;

/** The values that travel with a notification on the framework bus. */
public class HSBundle {
    private final Map<String, Object> values = new HashMap<>();

    public Object get(String key) {
        return values.get(key);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }
}
