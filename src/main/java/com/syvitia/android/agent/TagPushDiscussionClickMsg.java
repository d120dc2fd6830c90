/*
 * Reports a statistics event holding only the clicked notice's target URL.
 */
package com.syvitia.android.agent;

import com.syvitia.android.core.model.NoticeModel;
import com.syvitia.libstatistics.StatisticsReporter;

/**
 * Statistics event: the player opened the community from a notice.
 */
public class TagPushDiscussionClickMsg {
    public final String targetUrl;

    /**
     * This is private, so instances come only from onEvent.
     */
    private TagPushDiscussionClickMsg(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public static void onEvent(NoticeModel notice) {
        StatisticsReporter.getInstance().report(new TagPushDiscussionClickMsg(notice.targetUrl));
    }
}
