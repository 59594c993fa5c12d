/*
 * Keeps a static map from notification name to listener list, guarded by the class lock. post
 * copies the list under the lock and calls the listeners outside it. A listener may therefore add
 * or remove observers during a post without changing who receives the current one.
 */
package com.tormerio.commons.notification;

import com.tormerio.commons.utils.HSBundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The framework's string-keyed bus: listeners observe a name, and a post calls each of them on the
 * posting thread, in the order they were added.
 */
public class HSNotificationCenter {
    private static final Map<String, List<HsNotificationListener>> listeners = new HashMap<>();

    public static synchronized void addObserver(String name, HsNotificationListener listener) {
        List<HsNotificationListener> list = listeners.get(name);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(name, list);
        }
        // Adding the same listener twice makes it receive each post twice.
        list.add(listener);
    }

    public static synchronized void removeObserver(HsNotificationListener listener) {
        for (List<HsNotificationListener> list : listeners.values()) {
            // Removes one entry per name, so a listener added twice for one name still gets its
            // posts once.
            list.remove(listener);
        }
    }

    public static void post(String name) {
        post(name, new HSBundle());
    }

    public static void post(String name, HSBundle bundle) {
        List<HsNotificationListener> targets;
        synchronized (HSNotificationCenter.class) {
            List<HsNotificationListener> list = listeners.get(name);
            targets = list == null ? new ArrayList<HsNotificationListener>() : new ArrayList<>(list);
        }
        for (HsNotificationListener listener : targets) {
            listener.onReceive(name, bundle);
        }
    }
}
