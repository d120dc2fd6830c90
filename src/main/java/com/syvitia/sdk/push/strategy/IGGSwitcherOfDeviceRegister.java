/*
 * Keeps a one-shot force flag in its own LocalStorage and compares the candidate ids with
 * IGGPushNotificationProfile. registerForciblyNextTime sets the flag. The next canRegister clears
 * it and returns true without looking at the profile, and after that the comparison applies again.
 */
package com.syvitia.sdk.push.strategy;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.sdk.push.IGGPushNotificationProfile;
import com.syvitia.util.LocalStorage;

/**
 * Decides whether a device registration is sent: a registration the server already holds (same
 * game id, IGG id and registration id in the profile) is skipped, unless the next one was forced.
 */
public class IGGSwitcherOfDeviceRegister {

	private static final String STORAGE_NAME = "push_device_register_switcher";
	private static final String KEY_FORCIBLY = "register_forcibly";

	private final Context context;
	private final LocalStorage storage;

	public IGGSwitcherOfDeviceRegister(Context context) {
		this.context = context;
		storage = new LocalStorage(context, STORAGE_NAME);
	}

	/**
	 * @return true when the registration is to be sent. A forced registration is let through once.
	 */
	public boolean canRegister(String gameId, String iggId, String regId) {
		// Clearing the flag before returning limits the force to one call. For example, force,
		// then call twice with the stored ids: the first call gives true, the second false.
		if (storage.readBoolean(KEY_FORCIBLY)) {
			storage.writeBoolean(KEY_FORCIBLY, false);
			return true;
		}
		IGGPushNotificationProfile profile = new IGGPushNotificationProfile(context);
		// TextUtils.equals accepts nulls. A difference in any one of the three ids is enough to
		// register.
		return !(TextUtils.equals(gameId, profile.currentGameId())
				&& TextUtils.equals(iggId, profile.currentIGGId())
				&& TextUtils.equals(regId, profile.currentRegId()));
	}

	/**
	 * Lets the next registration through even when the server already holds it.
	 */
	public void registerForciblyNextTime() {
		storage.writeBoolean(KEY_FORCIBLY, true);
	}
}
