/*
 * Drives PermissionHelper on a Robolectric activity through the outcomes of a CAMERA request. Each
 * round shows the helper's dialog and presses its positive button so the system request is made.
 * It then feeds onRequestPermissionsResult with code 10002 by hand, and the order of entries in
 * calls shows which callback fired. The test tells a plain denial from a "don't ask again" one
 * only through the rationale flag it sets on ShadowPackageManager.
 */
package com.syvitia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String[] PERMS = {CAMERA};

    /**
     * Holds one entry per callback and is read by index, so every step must add exactly one entry
     * or the later indexes shift.
     */
    private final List<String> calls = new ArrayList<>();

    @Test
    public void resultsSortIntoGrantDenialAndPermanentDenial() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        // The titles hold %s, which the helper fills with a name, as the title assertions show.
        PermissionHelper.DialogConfig config = new PermissionHelper.DialogConfig();
        config.setRequestDialogTitle("%s asks");
        config.setRequestDialogPositiveBtnText("OK");
        config.setSettingDialogTitle("Settings for %s");
        config.setSettingPositiveBtnText("Open");
        PermissionHelper helper = new PermissionHelper(activity, PERMS, new PermissionHelper.OnCallback() {
            public void onAllGrand() { calls.add("all"); }
            public void onDeny(List<String> p) { calls.add("deny" + p); }
            public void onAndroidSDKUnderM() { calls.add("underM"); }
            public void onPermissionsSettingsTipDialog(List<String> p) { calls.add("settings" + p); }
        }, config);
        // CAMERA is not granted when the activity starts, so the helper reports it lacking.
        assertTrue(helper.lacksPermissions());

        // first request (no rationale yet), then a plain denial: the system now gives a rationale
        request(helper, activity);
        assertEquals("Syvitia SDK asks", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertArrayEquals(PERMS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        packageManager.setShouldShowRequestPermissionRationale(CAMERA, true);
        helper.onRequestPermissionsResult(10002, PERMS, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("deny[" + CAMERA + "]", calls.get(0));

        // granted
        request(helper, activity);
        // Granted in the shadow application before the result arrives, so lacksPermissions is
        // false afterwards.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        helper.onRequestPermissionsResult(10002, PERMS, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("all", calls.get(1));
        assertFalse(helper.lacksPermissions());

        // "don't ask again": no rationale before nor after the denial
        shadowOf(activity.getApplication()).denyPermissions(CAMERA);
        packageManager.setShouldShowRequestPermissionRationale(CAMERA, false);
        request(helper, activity);
        helper.onRequestPermissionsResult(10002, PERMS, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("settings[" + CAMERA + "]", calls.get(2));
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(settings.isShowing());
        assertEquals("Settings for Syvitia SDK", shadowOf(settings).getTitle().toString());
        // The settings outcome adds no onDeny entry alongside it.
        assertEquals(3, calls.size());

        // an interrupted request comes back with empty arrays: nothing was granted
        helper.onRequestPermissionsResult(10002, new String[0], new int[0]);
        // Empty arrays report onDeny with an empty list, not onAllGrand.
        assertEquals("deny[]", calls.get(3));
    }

    /**
     * Shows the helper's dialog and clicks its positive button. It then idles the main looper so
     * work posted by the click, such as the system request the test checks, runs before the next
     * step.
     */
    private static void request(PermissionHelper helper, Activity activity) {
        helper.requestPermissions();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
