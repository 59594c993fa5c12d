/*
 * Keeps key-value records as JSON strings in one private SharedPreferences file, one entry per
 * record key, and lets several live objects share a record. Each object loads its record when it
 * is constructed and registers itself in a static map under its record key. save merges only the
 * changed keys into the stored record, then makes every other registered object over that key
 * reload those keys and tell its listener. Objects stay registered, and so reachable from the
 * static map, until detach or release.
 */
package com.eltevia.data.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.eltevia.app.BaseApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A record of string values kept on the device under a key. Changes stay in the object until
 * {@link #save()}; then every other attached object over the same record reloads it and its
 * {@link ChangeListener} hears which keys changed.
 */
public class DataObject {
    public interface ChangeListener {
        void onChanged(List<String> changedKeys);
    }

    private static final String STORE = "data_store";
    /**
     * Guarded by its own lock. Each list holds objects in construction order and is copied before
     * it is iterated outside the lock.
     */
    private static final Map<String, List<DataObject>> attached = new HashMap<>();

    private final String recordKey;
    private final Map<String, String> values = new HashMap<>();
    /**
     * Keys set since the last save, in the order first set; a key set twice is held once.
     */
    private final Set<String> changed = new LinkedHashSet<>();
    private ChangeListener changeListener;

    protected DataObject(String recordKey) {
        this.recordKey = recordKey;
        values.putAll(read(recordKey));
        synchronized (attached) {
            List<DataObject> list = attached.get(recordKey);
            if (list == null) {
                list = new ArrayList<>();
                attached.put(recordKey, list);
            }
            list.add(this);
        }
    }

    private static SharedPreferences store() {
        return BaseApplication.getContext().getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    private static Map<String, String> read(String recordKey) {
        Map<String, String> result = new HashMap<>();
        try {
            // A record that is not stored yet defaults to an empty JSON object, so it reads as an
            // empty map.
            JSONObject json = new JSONObject(store().getString(recordKey, "{}"));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                result.put(key, json.getString(key));
            }
        } catch (JSONException e) {
            // A broken record reads as empty.
        }
        return result;
    }

    /** The value under the key, or "" when there is none. */
    protected String getValue(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    protected void setValue(String key, String value) {
        // Null and "" compare as equal, so setting either one on an absent key marks nothing; only
        // a real difference records the key as changed.
        if (!getValue(key).equals(value == null ? "" : value)) {
            values.put(key, value);
            changed.add(key);
        }
    }

    /** Whether values were set that are not saved yet. */
    public boolean hasChanges() {
        return !changed.isEmpty();
    }

    /** Writes the changed values to the record and tells the record's other objects. */
    public void save() {
        if (changed.isEmpty()) {
            return;
        }
        // Copied before clearing, so the same key list goes to the store and to every notice.
        List<String> keys = new ArrayList<>(changed);
        changed.clear();
        List<DataObject> others;
        synchronized (attached) {
            // The record is read again so that keys other objects saved since this one loaded are
            // kept. For example, with {a:1,b:2} stored and only b changed here to 3, the write is
            // {a:1,b:3}.
            Map<String, String> stored = read(recordKey);
            for (String key : keys) {
                stored.put(key, values.get(key));
            }
            // apply updates the in-memory preferences at once and writes to disk later, so the
            // reads in onSaved already see the new values.
            store().edit().putString(recordKey, new JSONObject(stored).toString()).apply();
            // Copied under the lock so the notices can run outside it, and a listener that
            // detaches or creates objects does not disturb the loop.
            others = new ArrayList<>(attached.get(recordKey));
        }
        // Notices run on the thread that called save.
        for (DataObject other : others) {
            if (other != this) {
                other.onSaved(keys);
            }
        }
    }

    private void onSaved(List<String> keys) {
        Map<String, String> stored = read(recordKey);
        for (String key : keys) {
            // Any unsaved value the other object held for one of these keys is replaced by the
            // stored one.
            values.put(key, stored.get(key));
        }
        if (changeListener != null) {
            changeListener.onChanged(keys);
        }
    }

    public void setChangeListener(ChangeListener listener) {
        changeListener = listener;
    }

    /** Stops hearing the record's changes. */
    public void detach() {
        synchronized (attached) {
            List<DataObject> list = attached.get(recordKey);
            if (list != null) {
                list.remove(this);
            }
        }
    }

    /**
     * After release the object keeps its values but no longer receives other objects' saves.
     */
    public void release() {
        detach();
        changeListener = null;
    }
}
