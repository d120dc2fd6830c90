/* Stand-in for the in-app billing v3 helper's IabBroadcastReceiver (the helper is not served here). */
package com.android.trivialdrives.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {
    /**
     * Does nothing; the helper's receiver passes each broadcast to the listener it was built with.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
