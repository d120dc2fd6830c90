/*
 * Firebase Cloud Messaging back end for the shared push base class, held as one lazily created
 * instance. Support depends only on Google Play services being available, and the token comes
 * straight from the Firebase instance id. A reregister after an SDK value change reinitializes
 * with the current session's IGG id.
 */
package com.syvitia.sdk.push;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.util.LogUtils;

public class IGGFCMPushNotification extends IGGBasePushNotification {

	private static final String TAG = "FCMPush";

	private static IGGFCMPushNotification instance;

	private IGGFCMPushNotification() {

	}

	public static IGGFCMPushNotification sharedInstance() {
		synchronized (IGGFCMPushNotification.class) {
			if (instance == null) {
				instance = new IGGFCMPushNotification();
			}
			return instance;
		}
	}

	public boolean isSupported() {
		// Starts at a value other than SUCCESS, so an availability check that throws reports the
		// device as unsupported.
		int resultCode = 9;
		try {
			resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		} catch (Exception e) {
			LogUtils.e(TAG, "", e);
		}
		if (resultCode != ConnectionResult.SUCCESS) {
			LogUtils.w(TAG, "This device FCM is not supported. No valid Google Play Services APK found");
			return false;
		}
		return true;
	}

	@Override
	protected String getPushToken() {
		try {
			return FirebaseInstanceId.getInstance().getToken();
		} catch (Exception e) {
			LogUtils.e(TAG, "", e);
			return null;
		}
	}

	@Override
	protected String getPushType() {
		return IGGPushType.FCM.toString();
	}

	@Override
	protected void onNeedReregister() {
		initialize(IGGSession.currentSession.getIGGId());
	}

	@Override
	public void onUninitialized() {

	}
}
