/*
 * Carries a single int type from the web screen to EventBus subscribers such as WeGamersService.
 */
package com.syvitia.android.core.model;

/**
 * Posted by the web screen on EventBus.
 */
public class FromBrowserMessage {
    /** The personal red dot was cleared. */
    public static final int TYPE_CLEAR_PERSON_REDDOT = 2;

    public final int type;

    public FromBrowserMessage(int type) {
        this.type = type;
    }
}
