/*
 * Nested in MessageEvent.noticeMsg; targetUrl also goes into TagPushDiscussionClickMsg.
 */
package com.syvitia.android.core.model;

/**
 * An in-game notice: its text, its image and the community page it opens.
 */
public class NoticeModel {
    public String content;
    public String imgUrl;
    public String targetUrl;
}
