package com.syvitia.android.agent;

import com.syvitia.android.core.model.NoticeModel;
import com.syvitia.libstatistics.a_2;

/**
 * Statistics event: the player opened the community from a notice.
 */
public class TagPushDiscussionClickMsg {
    public final String targetUrl;

    private TagPushDiscussionClickMsg(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public static void onEvent(NoticeModel notice) {
        a_2.a().a(new TagPushDiscussionClickMsg(notice.targetUrl));
    }
}
