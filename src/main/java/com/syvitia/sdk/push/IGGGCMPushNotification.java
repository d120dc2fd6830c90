/*
 * Legacy GCM back end for the shared push base class, held as one lazily created instance. It
 * counts as supported only when Play services are available and both the GCMRegistrar device and
 * manifest checks pass. getPushToken registers with the SDK's configured sender id and keeps the
 * client so onUninitialized can close it. A reregister after an SDK value change reinitializes
 * with the current session's IGG id.
 */
package com.syvitia.sdk.push;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.util.LogUtils;

@Deprecated
public class IGGGCMPushNotification extends IGGBasePushNotification {

	private static final String TAG = "GCMPush";

	private static IGGGCMPushNotification instance;

	private GoogleCloudMessaging gcm;

	private IGGGCMPushNotification() {

	}

	public static IGGGCMPushNotification sharedInstance() {
		synchronized (IGGGCMPushNotification.class) {
			if (instance == null) {
				instance = new IGGGCMPushNotification();
			}
			return instance;
		}
	}

	public boolean isSupported() {

		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		// Without Play services the GCMRegistrar checks are skipped entirely.
		if (resultCode != ConnectionResult.SUCCESS) {
			LogUtils.i(TAG, "This device GCM is not supported. No valid Google Play Services APK found");
			return false;
		}
		// Starts true and is only ever cleared, so either check failing gives false, while the
		// manifest check still runs and logs after a device check failure.
		boolean isSupported = true;
		try {
			GCMRegistrar.checkDevice(context);
		} catch (UnsupportedOperationException e) {
			LogUtils.e(TAG, "GCM does not been supported by this device, package com.google.android.gsf not found");
			isSupported = false;
		} catch (Exception e) {
			LogUtils.e(TAG, "GCMRegistrar checkDevice Exception:" + e.getMessage());
			isSupported = false;
		}
		try {
			GCMRegistrar.checkManifest(context);
		} catch (IllegalStateException e) {
			LogUtils.e(TAG, "GCMRegistrar checkManifest IllegalStateException:" + e.getMessage());
			isSupported = false;
		} catch (Exception e) {
			LogUtils.e(TAG, "GCMRegistrar checkManifest Exception:" + e.getMessage());
			isSupported = false;
		}
		return isSupported;
	}

	@Override
	public void initialize(String iggId) {
		// 向Google云服务注册设备获取注册ID
		super.initialize(iggId);
	}

	@Override
	protected String getPushToken() {
		try {
			gcm = GoogleCloudMessaging.getInstance(context);
			return gcm.register(IGGSDKFundamental.sharedInstance().getGCMSenderId());
		} catch (Exception e) {
			LogUtils.e(TAG,"gcmRegisterDevice Error :" + e.getMessage());
		}
		// Reached only when register throws; the empty string makes the base skip server
		// registration.
		return "";
	}

	@Override
	protected String getPushType() {
		return IGGPushType.GCM.toString();
	}

	@Override
	public void onUninitialized() {
		gcm.close();
	}

	@Override
	protected void onNeedReregister() {
		initialize(IGGSession.currentSession.getIGGId());
	}

}
