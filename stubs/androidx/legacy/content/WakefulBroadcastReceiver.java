/*
 * Stand-in for AndroidX legacy's WakefulBroadcastReceiver (an AAR that Maven leaves off the class
 * path). No wake lock is taken here (nothing calls startWakefulService), so completing a work
 * intent has none to release.
 */
package androidx.legacy.content;

import android.content.BroadcastReceiver;
import android.content.Intent;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {

    /**
     * @return whether a wake lock was released: never, since none is held
     */
    public static boolean completeWakefulIntent(Intent intent) {
        return false;
    }
}
