/*
 * Holds one immutable duration in seconds as a statistics event; measuring it is up to the caller.
 */
package com.syvitia.android.agent;

/**
 * Statistics event: seconds the player spent on the community screen.
 */
public class TagUsedTimeForDiscussionEvent {
    public final long usedSeconds;

    public TagUsedTimeForDiscussionEvent(long usedSeconds) {
        this.usedSeconds = usedSeconds;
    }
}
