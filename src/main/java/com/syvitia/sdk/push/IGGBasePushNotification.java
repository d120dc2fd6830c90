package com.syvitia.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.syvitia.sdk.IGGIdsManager;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.IGGSDKObservior;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.IGGNotificationCenter;
import com.syvitia.sdk.push.service.IGGMobileDeviceService;
import com.syvitia.sdk.push.strategy.IGGSwitcherOfDeviceRegister;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Global push notification interface. Can be used to support FCM/GCM notification.
 */
public abstract class IGGBasePushNotification implements IIGGPushNotification, IGGSDKObservior,
		IGGMobileDeviceService.DeviceRegistrationListener,
		IGGMobileDeviceService.DeviceUnregistrationListener,
		IGGNotificationCenter.Observer {

	public static final String IGG_PUSH_SERVICE_STATE_ACTION = "com.syvitia.sdk.push.PUSH_SERVICE_STATE_ACTION";
	public static final String IGG_PUSH_SERVICE_STATE_EXTRA_KEY = "com.syvitia.sdk.push.PUSH_SERVICE_STATE";

	/**
	 * Values of the IGG_PUSH_SERVICE_STATE_EXTRA_KEY extra in IGG_PUSH_SERVICE_STATE_ACTION
	 * broadcasts. Positive values mean success and negative values mean failure.
	 */
	public static class IGG_PUSH_SERVICE_STATE {
		// push service initialize success
		public static final int PUSH_SERVICE_INIT_SUCCESS = 1;
		// push service initialize failed
		public static final int PUSH_SERVICE_INIT_FAIL = -1;
		// push service uninitialize success
		public static final int PUSH_SERVICE_UNINIT_SUCCESS = 2;
		// push service uninitialize failed
		public static final int PUSH_SERVICE_UNINIT_FAIL = -2;
	}

	private static final String TAG = "IGGBasePushNotification";
	//The register ID of current push notification.
	private String registrationId;
	/**
	 * Gates initialize and uninitialize so each runs once per cycle. It also gates register and
	 * unRegister.
	 */
	protected AtomicBoolean isInitialized = new AtomicBoolean(false);
	private String gameId = "";
	private String IGGID;
	protected Context context;
	private IGGMobileDeviceService mobileDeviceService;
	private IGGPushNotificationProfile pushNotificationProfile;
	private IGGSwitcherOfDeviceRegister switcherOfDeviceRegister;
	private ArrayList<BroadcastReceiver> registeredMessageReceivers;

	/**
	 * The context is the application from IGGSDKFundamental, so that must be set up before any
	 * subclass singleton is first created.
	 */
	public IGGBasePushNotification() {
		context = IGGSDKFundamental.sharedInstance().getApplication();
		mobileDeviceService = new IGGMobileDeviceService();
		pushNotificationProfile = new IGGPushNotificationProfile(context);
		switcherOfDeviceRegister = new IGGSwitcherOfDeviceRegister(context);
		registeredMessageReceivers = new ArrayList<>();
	}

	/**
	 * Initialize the push service and register the device if the service is supported.
	 * Repeated calls are ignored unless uninitialize() is called before.
	 * iggId: Current account's iggId.
	 */
	public void initialize(String iggId) {
		// IGGID is stored even when already initialized, so a repeated call still changes the
		// account used by later register calls.
		IGGID = iggId;
		// isInitialized stays true even when isSupported returns false, so later calls are ignored
		// until uninitialize().
		if (isInitialized.compareAndSet(false, true)) {
			if (isSupported()) {
				IGGSDKFundamental.sharedInstance().addValueObservor(this);
				IGGNotificationCenter.sharedInstance().addObserver(IGGSDKFundamental.Notification.SESSION_HAS_BEEN_INVALID, this);
				register();
			}
		}
	}

	/**
	 * popular push type must override this.
	 * @return current push type, FCM push/ TP push/ or others
	 */
	protected abstract String getPushType();

	/**
	 * get the registration id of this phone, call by self when initialize() was called.
	 * @return registration id of this phone. if it is an ADM client, you also need to call startRegister().
	 */
	protected abstract String getPushToken();

	/**
	 * An empty token, such as a pending ADM registration, skips the server call. The ADM and GeTui
	 * services call the public register overloads when the id arrives.
	 */
	private void register() {
		registrationId = getPushToken();
		LogUtils.i(TAG, "registrationId :" + registrationId);
		LogUtils.d(TAG, "IGGID:" + IGGID);
		LogUtils.d(TAG, "ADID:" + IGGIdsManager.sharedInstance().getADID());
		if (!TextUtils.isEmpty(registrationId)) {
			register(registrationId, IGGIdsManager.sharedInstance().getADID());
		}
	}

	/**
	 * Returns true when registration must be skipped: either not initialized, or the switcher
	 * refuses this game id, IGG id and registration id.
	 */
	private boolean shouldSkipRegister(String gameId, String iggId, String registrationId) {
		return !isInitialized.get() ||
				!switcherOfDeviceRegister.canRegister(gameId, iggId, registrationId);
	}

	/**
	 * register device to IGG.
	 * @param registrationId regid of sdk
	 * @param adid adid of device
	 */
	public void register(String registrationId, String adid) {
		// The id is kept even if the request is skipped below.
		this.registrationId = registrationId;
		gameId = IGGSDKFundamental.sharedInstance().getGameId();
		LogUtils.i(TAG, "retry  register:" + this.registrationId);
		if (shouldSkipRegister(gameId, IGGID, this.registrationId)) {
			return;
		}
		// The stored id is sent as the old id, or an empty string when it equals the new one.
		mobileDeviceService.registerDevice(getPushType(), registrationId, getCommitOldRegId(registrationId, pushNotificationProfile.currentRegId()),
				IGGID, adid, this);
	}

	/**
	 * register device to IGG with the given context
	 * @param context context
	 * @param registrationId regid of sdk
	 * @param iggId iggid
	 * @param gameId gameid
	 * @param adid adid of device
	 */
	public void register(Context context, String registrationId, String iggId, String gameId, String adid) {
		if (shouldSkipRegister(gameId, iggId, registrationId)) {
			return;
		}
		// The caller's context replaces the application context, and the profile is rebuilt on it
		// before the request.
		this.context = context;
		pushNotificationProfile = new IGGPushNotificationProfile(context);

		this.registrationId = registrationId;
		IGGID = iggId;
		this.gameId = gameId;
		LogUtils.i(TAG, "retry  register:" + this.registrationId);
		mobileDeviceService.registerDevice(this.context, this.gameId, getPushType(), this.registrationId, getCommitOldRegId(this.registrationId, pushNotificationProfile.currentRegId()),
				IGGID, adid, this);
	}

	/**
	 * Returns an empty string when the ids match or the old one is null. Example: new "abc", old
	 * "abc" gives ""; new "abc", old "xyz" gives "xyz".
	 */
	private String getCommitOldRegId(String newReg, String oldReg) {
		if (TextUtils.equals(newReg, oldReg)) {
			oldReg = "";
		}
		if (oldReg == null) {
			oldReg = "";
		}
		return oldReg;
	}

	@Override
	public void onDeviceRegistrationFinished(IGGException e) {
		// Only success persists the IGG id, registration id, game id and app version code. The
		// stored id is what later old-id comparisons and unregistration read.
		if (e.isNone()) {
			notifyState(IGG_PUSH_SERVICE_STATE.PUSH_SERVICE_INIT_SUCCESS);
			storePushNotificationInfos(IGGID,
					registrationId, gameId,
					DeviceUtil.getAppVersionCode(context));
		} else {
			notifyState(IGG_PUSH_SERVICE_STATE.PUSH_SERVICE_INIT_FAIL);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.syvitia.sdk.push.IIGGPushNotification#uninitialize()
	 */
	public void uninitialize() {
		stop(true);
	}

	/**
	 * Tears down once per cycle; repeated calls do nothing. The flag flips last, since unRegister
	 * only tells the server while initialized.
	 */
	private void stop(boolean sync) {
		if (isInitialized.get()) {
			IGGSDKFundamental.sharedInstance().removeValueObservor(this);
			IGGNotificationCenter.sharedInstance().removeObserver(IGGSDKFundamental.Notification.SESSION_HAS_BEEN_INVALID, this);
			uninitializePushService(sync);
			isInitialized.set(false);
		}
	}

	/**
	 * sync true also unregisters the stored id with the server. false only tears down the platform
	 * client.
	 */
	private void uninitializePushService(boolean sync) {
		if (sync) {
			unRegister(getRegistrationId());
		}
		if (isSupported()) {
			onUninitialized();
		}
	}

	public void onDestroy() {

		unregisterMessageReceivers();
	}

	/**
	 * Get the stored device registration id. Used to unregister device
	 *
	 * @return Device registration ID
	 */
	private String getRegistrationId() {
		return pushNotificationProfile.currentRegId();
	}

	/**
	 * Need when unregister device
	 *
	 * @param registrationId
	 */
	public void unRegister(String registrationId) {
		// Nothing is sent before initialize, or when no id is stored.
		if (!isInitialized.get() || TextUtils.isEmpty(registrationId)) {
			return;
		}
		mobileDeviceService.unregisterDevice(registrationId, this);
	}

	@Override
	public void onDeviceUnregistrationFinished(IGGException e) {
		if (e.isNone()) {
			notifyState(IGG_PUSH_SERVICE_STATE.PUSH_SERVICE_UNINIT_SUCCESS);
			// Clears the stored infos with empty strings and version 0.
			storePushNotificationInfos("", "", "", 0);
		} else {
			notifyState(IGG_PUSH_SERVICE_STATE.PUSH_SERVICE_UNINIT_FAIL);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.syvitia.sdk.IGGSDKObservior#SDKValueChanged(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public void SDKValueChanged(String key, String value) {
		// Any key triggers this. The server registration is left in place (sync false) before the
		// subclass re-initializes.
		stop(false);
		onNeedReregister();
	}

	/**
	 * need to override
	 */
	protected abstract void onUninitialized();

	/**
	 * need to override
	 */
	protected abstract void onNeedReregister();

	/*
	 * Interface method of IGGNotificationCenter.Observer
	 * @see
	 * com.syvitia.sdk.notification.IGGNotificationCenter.Observer#onNotification
	 * (com.syvitia.sdk.notification.IGGNotification)
	 */
	@Override
	public void onNotification(IGGNotification notification) {
		// Fires for "session_has_been_invalid" and marks the switcher so the next registration is
		// forced.
		switcherOfDeviceRegister.registerForciblyNextTime();
	}

	/**
	 * Store registration infomations locally
	 *
	 * @param IGGID          IGG ID
	 * @param registrationId the registration ID from notification service
	 * @param gameID         game id
	 * @param appVersion     App Version
	 */
	public void storePushNotificationInfos(String IGGID,
										   String registrationId, String gameID, int appVersion) {
		if (pushNotificationProfile == null) {
			LogUtils
					.w(TAG, "storePushNotificationInfos:pushNotificationProfile == null");
			return;
		}
		pushNotificationProfile.storePushNotificationInfos(IGGID,
				registrationId, gameID, appVersion);
	}

	private void notifyState(int state) {
		LogUtils.i(TAG, "notifyState:" + state);
		// Without a context the state is only logged.
		if (context == null) {
			LogUtils.w(TAG, "notifyState:context == null");
			return;
		}
		Intent intent = new Intent(IGG_PUSH_SERVICE_STATE_ACTION);
		intent.putExtra(IGG_PUSH_SERVICE_STATE_EXTRA_KEY, state);
		context.sendBroadcast(intent);
	}

	private void unregisterMessageReceivers() {
		// Each unregister failure is caught so the remaining receivers are still processed. The
		// list is cleared afterwards either way.
		for (BroadcastReceiver receiver : registeredMessageReceivers) {
			if (receiver != null) {
				try {
					context.unregisterReceiver(receiver);
				} catch (Exception e) {
					LogUtils.e(TAG, "", e);
				}
			}
		}
		registeredMessageReceivers.clear();
	}

	/**
	 * Register message callback
	 *
	 * @param receiver
	 */
	public void registerReceiver(BroadcastReceiver receiver) {
		// Receivers only get push service state broadcasts. They are tracked so onDestroy can
		// unregister them.
		this.context.registerReceiver(receiver, new IntentFilter(IGG_PUSH_SERVICE_STATE_ACTION));
		registeredMessageReceivers.add(receiver);
	}

}
