/*
 * Parsed by Gson from the message reply and written back to JSON for the remote callback, so its
 * field names serve both paths.
 */
package com.syvitia.android.core.model;

/**
 * The message state the service hands on: new-message flags for the game and the community, and
 * a notice to show, if any.
 */
public class MessageEvent {
    public boolean isHasGameNewMsg;
    public boolean isHasSnsNewMsg;
    public NoticeModel noticeMsg;
}
