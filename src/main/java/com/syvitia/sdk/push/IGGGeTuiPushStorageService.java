/*
 * Keeps three strings in the LocalStorage named getui_push_message, one key each. Every getter and
 * setter goes straight to that storage, so the object caches nothing. The registration id has a
 * setter only in this class.
 */
package com.syvitia.sdk.push;

import android.content.Context;

import com.syvitia.util.LocalStorage;

/**
 * What GeTui's intent service needs to register the client id: the IGG id, the game id (also
 * written by IGGSDKFundamental at start-up) and the client id itself.
 */
public class IGGGeTuiPushStorageService {

	/**
	 * Changing the storage name or a key would leave values stored earlier unread.
	 */
	private static final String STORAGE_NAME = "getui_push_message";
	private static final String KEY_IGG_ID = "iggId";
	private static final String KEY_GAME_ID = "gameId";
	private static final String KEY_REG_ID = "regId";

	private final LocalStorage storage;

	public IGGGeTuiPushStorageService(Context context) {
		storage = new LocalStorage(context, STORAGE_NAME);
	}

	public String currentIGGId() {
		return storage.readString(KEY_IGG_ID);
	}

	public void setIGGId(String iggId) {
		storage.writeString(KEY_IGG_ID, iggId);
	}

	public String currentGameId() {
		return storage.readString(KEY_GAME_ID);
	}

	public void setGameId(String gameId) {
		storage.writeString(KEY_GAME_ID, gameId);
	}

	public void setRegId(String regId) {
		storage.writeString(KEY_REG_ID, regId);
	}
}
