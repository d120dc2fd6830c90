/*
 * Stores the accepted registration in the LocalStorage named push_notification_profile. The
 * getters read single keys, and storePushNotificationInfos writes all four together.
 * IGGSwitcherOfDeviceRegister compares the three ids read here to skip repeated registrations. The
 * app version is written but has no getter here.
 */
package com.syvitia.sdk.push;

import android.content.Context;

import com.syvitia.util.LocalStorage;

/**
 * The last device registration the server accepted: IGG id, registration id, game id and app
 * version. Empty values mean the device is not registered.
 */
public class IGGPushNotificationProfile {

	private static final String STORAGE_NAME = "push_notification_profile";
	private static final String KEY_IGG_ID = "iggid";
	private static final String KEY_REG_ID = "regid";
	private static final String KEY_GAME_ID = "gameid";
	private static final String KEY_APP_VERSION = "versionCode";

	private final LocalStorage storage;

	public IGGPushNotificationProfile(Context context) {
		storage = new LocalStorage(context, STORAGE_NAME);
	}

	public String currentIGGId() {
		return storage.readString(KEY_IGG_ID);
	}

	public String currentRegId() {
		return storage.readString(KEY_REG_ID);
	}

	public String currentGameId() {
		return storage.readString(KEY_GAME_ID);
	}

	public void storePushNotificationInfos(String iggId, String regId, String gameId, int appVersion) {
		// The four writes are collected in one transaction that end() finishes, so the values are
		// stored together rather than one call per key.
		LocalStorage.Transaction transaction = storage.getTransaction();
		transaction.writeString(KEY_IGG_ID, iggId);
		transaction.writeString(KEY_REG_ID, regId);
		transaction.writeString(KEY_GAME_ID, gameId);
		transaction.writeInt(KEY_APP_VERSION, appVersion);
		transaction.end();
	}
}
