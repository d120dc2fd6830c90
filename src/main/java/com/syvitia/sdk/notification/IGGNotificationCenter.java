/*
 * A process-wide registry of observers, keyed by notification name and created lazily under the
 * class lock. Adding and removing observers hold the instance lock, and posting delivers from a
 * copy of the list.
 */
package com.syvitia.sdk.notification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Delivers notifications by name to the observers added for that name, synchronously on the
 * posting thread and in the order they were added.
 */
public class IGGNotificationCenter {

    public interface Observer {
        void onNotification(IGGNotification notification);
    }

    private static IGGNotificationCenter instance;

    private final Map<String, List<Observer>> observers = new HashMap<>();

    public static synchronized IGGNotificationCenter sharedInstance() {
        if (instance == null) {
            instance = new IGGNotificationCenter();
        }
        return instance;
    }

    public synchronized void addObserver(String name, Observer observer) {
        List<Observer> list = observers.get(name);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(name, list);
        }
        // Adding the same observer (by equals) twice for one name keeps a single entry, so it is
        // notified once per post.
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public synchronized void removeObserver(String name, Observer observer) {
        List<Observer> list = observers.get(name);
        if (list != null) {
            // Emptied lists stay in the map; a post to that name reaches nobody.
            list.remove(observer);
        }
    }

    public void postNotification(IGGNotification notification) {
        List<Observer> list;
        synchronized (this) {
            List<Observer> registered = observers.get(notification.getName());
            // Copying under the lock and calling outside it lets observers add or remove observers
            // during delivery without a ConcurrentModificationException; such changes take effect
            // from the next post. An observer that throws stops delivery to the observers after
            // it.
            list = registered == null ? new ArrayList<Observer>() : new ArrayList<>(registered);
        }
        for (Observer observer : list) {
            observer.onNotification(notification);
        }
    }
}
