package androidx.core.content;

import android.content.Context;
import android.os.Process;

/**
 * Stand-in for AndroidX core's ContextCompat (an AAR that Maven cannot put on the class path):
 * the called member only, over the platform Context.
 */
public class ContextCompat {

    /**
     * No null check here, unlike AndroidX, which throws IllegalArgumentException for a null
     * permission.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
