/*
 * Amazon Device Messaging back end for the shared push base class, held as one lazily created
 * instance. getPushToken returns the stored registration id; when that is empty it starts
 * registration and returns the empty value, so the base skips server registration for now and the
 * ADM service's onRegistered callback registers later.
 */
package com.syvitia.sdk.push;

import android.text.TextUtils;

import com.amazon.device.messaging.ADM;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.util.LogUtils;

public class IGGADMPushNotification extends IGGBasePushNotification {

	private static final String TAG = "ADMPush";

	private ADM adm;

	private static IGGADMPushNotification instance;

	private IGGADMPushNotification() {

	}

	public static IGGADMPushNotification sharedInstance() {
		synchronized (IGGADMPushNotification.class) {
			if (instance == null) {
				instance = new IGGADMPushNotification();
			}
			return instance;
		}
	}

	public boolean isSupported() {
		try {
			Class.forName("com.amazon.device.messaging.ADM");
		} catch (ClassNotFoundException e) {
			LogUtils.e(TAG, "", e);
			return false;
		}
		// The client is created here, so isSupported must run before getPushToken or
		// onUninitialized use it; the base initialize calls it first.
		adm = new ADM(context);
		if (adm.isSupported()) {
			return true;
		} else {
			return false;
		}
	}


	@Override
	protected String getPushToken() {
		String registrationId = adm.getRegistrationId();
		if(TextUtils.isEmpty(registrationId)){
			adm.startRegister();
		}
		return registrationId;
	}

	@Override
	protected String getPushType() {
		return IGGPushType.ADM.toString();
	}

	@Override
	public void onUninitialized() {
		if(adm.getRegistrationId() != null){
			adm.startUnregister();
		}
	}

	@Override
	protected void onNeedReregister() {
		initialize(IGGSession.currentSession.getIGGId());
	}
}
