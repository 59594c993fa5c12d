/*
 * Entries pair an owner, compared by identity, with an event name and an observer; the same pair
 * may be added twice and is then called twice. The shared Observable is passed only as update's
 * first argument and is never notified itself.
 */
package com.eltevia.common.notification;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The app's event centre: an owner adds an {@link Observer} for an event name, and a post calls
 * {@code update(observable, data)} on each observer of that name on the posting thread. The owner
 * removes its observers when it goes away.
 */
public class NotificationCenter {
    private static class Entry {
        final Object owner;
        final String name;
        final Observer observer;

        Entry(Object owner, String name, Observer observer) {
            this.owner = owner;
            this.name = name;
            this.observer = observer;
        }
    }

    private final Observable observable = new Observable();
    private final List<Entry> entries = new ArrayList<>();

    public synchronized void addObserver(Object owner, String name, Observer observer) {
        entries.add(new Entry(owner, name, observer));
    }

    public synchronized void removeObserver(Object owner, String name) {
        // Walking backwards keeps removal from skipping the entry that slides into the removed
        // slot.
        for (int i = entries.size() - 1; i >= 0; i--) {
            Entry entry = entries.get(i);
            if (entry.owner == owner && entry.name.equals(name)) {
                entries.remove(i);
            }
        }
    }

    public synchronized void removeObservers(Object owner) {
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i).owner == owner) {
                entries.remove(i);
            }
        }
    }

    public void post(String name) {
        post(name, null);
    }

    public void post(String name, Object data) {
        // Targets are copied under the lock and called outside it, so an observer may add or
        // remove entries during update without a ConcurrentModificationException or holding the
        // lock; one removed mid-post still gets this post.
        List<Observer> targets = new ArrayList<>();
        synchronized (this) {
            for (Entry entry : entries) {
                if (entry.name.equals(name)) {
                    targets.add(entry.observer);
                }
            }
        }
        for (Observer observer : targets) {
            observer.update(observable, data);
        }
    }
}
