/*
 * Sends the text through an ACTION_SEND chooser, using the title both as the subject and as the
 * chooser's heading.
 */
package com.syvitia.android.web.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

/**
 * Shares a text through the apps the player picks.
 */
public class ShareToApps {

    /** false when no app takes the share. */
    public static boolean share(Activity activity, String title, String data) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, data);
        try {
            // createChooser shows the picker on every call; if starting it throws
            // ActivityNotFoundException the method returns false.
            activity.startActivity(Intent.createChooser(intent, title));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
