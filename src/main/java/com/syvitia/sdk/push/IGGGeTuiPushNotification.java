/*
 * Connects the GeTui push SDK to the base push-notification flow through a lazily created
 * singleton. initialize runs the base initialize, then stores the IGG id and game id in
 * IGGGeTuiPushStorageService and starts PushManager with the given service classes. Those classes
 * are kept so that onNeedReregister can replay the same setup for the current session's id. Before
 * that replay, a flag makes the stored registration id blank.
 */
package com.syvitia.sdk.push;

import com.igexin.sdk.PushManager;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LogUtils;

public class IGGGeTuiPushNotification extends IGGBasePushNotification {

	private static final String TAG = "GeTuiPush";

	private Class pushService;
	private Class pushIntentService;
	private static IGGGeTuiPushNotification instance;
	/**
	 * Set only by onNeedReregister and cleared by the next initGeTuiService, so each
	 * re-registration request blanks the stored registration id once.
	 */
	private boolean isReRegistration = false;

	private IGGGeTuiPushNotification() {

	}

	synchronized public static IGGGeTuiPushNotification sharedInstance() {
		if (instance == null) {
			instance = new IGGGeTuiPushNotification();
		}
		return instance;
	}

	public void initialize(String iggid, Class pushService, Class pushIntentService) {
		LogUtils.i(TAG, "packagename:" + DeviceUtil.getAppPackageName(context));
		LogUtils.i(TAG, "IGGID:" + iggid);
		initialize(iggid);
		initGeTuiService(iggid, pushService, pushIntentService);
	}

	private void initGeTuiService(String iggid, Class pushService, Class pushIntentService) {
		LogUtils.i(TAG, "initGeTuiService.");

		IGGGeTuiPushStorageService pushStorageService = new IGGGeTuiPushStorageService(IGGSDKFundamental.sharedInstance().getApplication());
		String currentIGGId = pushStorageService.currentIGGId();
		// iggid must be non-null, since equals is called on it; the id is rewritten only when it
		// changes.
		if (!iggid.equals(currentIGGId)) {
			pushStorageService.setIGGId(iggid);
		}
		pushStorageService.setGameId(IGGSDKFundamental.sharedInstance().getGameId());
		if (isReRegistration) {
			isReRegistration = false;
			pushStorageService.setRegId("");
		}

		PushManager.getInstance().initialize(IGGSDKFundamental.sharedInstance().getApplication(), pushService);
		// The intent service is optional; with null only the push service is passed to
		// PushManager.
		if (pushIntentService != null) {
			PushManager.getInstance().registerPushIntentService(IGGSDKFundamental.sharedInstance().getApplication(), pushIntentService);
		}
		this.pushService = pushService;
		this.pushIntentService = pushIntentService;
	}

	@Override
	protected String getPushToken() {
		return "";
	}

	@Override
	protected String getPushType() {
		return IGGPushType.GETUI.toString();
	}

	@Override
	public void onUninitialized() {
		PushManager.getInstance().stopService(IGGSDKFundamental.sharedInstance().getApplication());
	}

	@Override
	protected void onNeedReregister() {
		// The service classes replayed here are the ones saved by the last initialize call.
		isReRegistration = true;
		initialize(IGGSession.currentSession.getIGGId(), pushService, pushIntentService);
	}

	@Override
	public boolean isSupported() {
		return true;
	}
}
