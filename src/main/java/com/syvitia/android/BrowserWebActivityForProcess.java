/*
 * Opens the separate-process web screen with a detail URL, a notice JSON and, when launched from
 * an Activity, that Activity's orientation.
 */
package com.syvitia.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.syvitia.android.util.WeGamersUtil;
import com.syvitia.wegamers.sns.sdk.R;

/**
 * The community web screen in the community's own process (see the manifest), for
 * WeGamersUtil.isTryWeGamersProcess(). Its starters launch this class with the same extras as
 * BrowserWebActivity's.
 */
public class BrowserWebActivityForProcess extends BrowserWebActivity {

    static void startBrowserWebActivity(Context context) {
        // With no URL and no notice, both extras are put as null.
        startBrowserWebActivity(context, null, null);
    }

    static void startBrowserWebActivity(Context context, String url, String notice) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BrowserWebActivityForProcess.class);
        intent.putExtra(EXTRA_SNS_DETAILS_URL, url);
        intent.putExtra(EXTRA_SNS_NOTICE_JSON, notice);
        // A non-Activity context has no task to join, so Android requires NEW_TASK; an Activity
        // instead passes its current orientation on.
        boolean isActivity = context instanceof Activity;
        if (!isActivity) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.putExtra(EXTRA_ACTIVITY_ORIENTATION, WeGamersUtil.getActivityOrientation((Activity) context));
        }
        context.startActivity(intent);
        // The push_bottom_in and fade_out animations apply only to Activity launches, right after
        // startActivity.
        if (isActivity) {
            ((Activity) context).overridePendingTransition(R.anim.push_bottom_in, R.anim.fade_out);
        }
    }
}
