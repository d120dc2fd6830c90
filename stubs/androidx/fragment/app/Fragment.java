package androidx.fragment.app;

/**
 * Stand-in for AndroidX's Fragment (an AAR that Maven cannot put on the class path): the
 * platform Fragment, which has the permission members that are called,
 * shouldShowRequestPermissionRationale(String) and requestPermissions(String[], int).
 */
@SuppressWarnings("deprecation")
public class Fragment extends android.app.Fragment {
}
