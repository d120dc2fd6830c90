/*
 * An immutable notification: its name selects the observers, and its object is handed to them
 * unchanged.
 */
package com.syvitia.sdk.notification;

/**
 * A named notification with its object.
 */
public class IGGNotification {
    private final String name;
    private final Object object;

    public IGGNotification(String name, Object object) {
        this.name = name;
        this.object = object;
    }

    public String getName() {
        return name;
    }

    public Object getObject() {
        return object;
    }
}
