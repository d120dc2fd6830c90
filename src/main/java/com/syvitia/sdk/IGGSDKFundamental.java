/*
 * Holds the SDK's process-wide settings in one lazily created singleton and drives startup.
 * initialize stores the server config name and sets up modules and logging on the calling thread.
 * It then hands the slow steps to an IGGSDKTask: restore the stored session, clear its access key
 * once behind a stored flag, save the game id for push and run module async work, and finally load
 * the primary app config. Whether the load succeeds or falls back, modules are told that init
 * finished before the caller's listener receives the config or the backup. The module, logging and
 * storage steps are all handed the field set by setApplication, and setGameId reports its change
 * to modules and registered observers.
 */
package com.syvitia.sdk;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.bean.ComplianceReviewConfiguration;
import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.bean.IGGPrimaryAppConfigBackup;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.push.IGGNotificationMessageCenter;
import com.syvitia.sdk.service.IGGAppConfigService;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.IGGSDKTask;
import com.syvitia.util.LocalStorage;
import com.syvitia.util.LogUtils;
import com.syvitia.util.VersionUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGSDKFundamental {

    /**
     * Completion callback for initialize. onInitialized fires when the primary config loads.
     * onFailback fires when loading fails and receives the backup, which may be null. Both pass on
     * the est value that the config service supplies.
     */
    public static interface IGGSDKInitFinishedListener {
        public void onInitialized(IGGPrimaryAppConfig appConf, IGGEasternStandardTime est);

        public void onFailback(IGGPrimaryAppConfigBackup appConfBackup, IGGEasternStandardTime est);
    }

    private IGGSDKFundamental() {
    }

    /**
     * Synchronized lazy creation, so every caller shares one instance and therefore every field
     * declared below.
     */
    public static synchronized IGGSDKFundamental sharedInstance() {
        if (instance == null) {
            instance = new IGGSDKFundamental();
        }
        return instance;
    }

    // 初始化SDK，调用开始
    public void initialize(String primaryServerConfig, final IGGSDKInitFinishedListener listener) {
        // Stored before the async part starts, so getAppConfig loads this name rather than the
        // default or a value given earlier to setPrimaryServerConfig.
        this.primaryServerConfig = primaryServerConfig;
        // Module onCreate and log init run synchronously on the caller's thread, before the task
        // is queued, so modules and logging are already set up when the async steps use them.
        ModulesManager.sharedInstance().onCreate(application);
        LogUtils.init(application);
        LogUtils.d(TAG, "initialize:" + primaryServerConfig);
        LogUtils.d(TAG, "initialize sync part end.");

        // 需要耗时执行的集合
        new IGGSDKTask()
                .excuteForTimeConsuming(
                        new IGGSDKTask.IGGSDKTaskRunnable<Object>() {
                            @Override
                            public Object run() throws Exception {
                                LogUtils.d(TAG, "initialize async part start.");
                                // The session is restored first because processOldData next writes
                                // to IGGSession.currentSession, so the restored session is the one
                                // whose access key gets blanked.
                                IGGSession.restoreAsCurrent();
                                processOldData();
                                processModuelsWork();
                                // The caller's listener is wrapped so that onInitSDKFinish runs
                                // before it in both outcomes. It is called without a null check,
                                // so initialize needs a non-null listener.
                                getAppConfig(new IGGSDKInitFinishedListener() {
                                    @Override
                                    public void onInitialized(IGGPrimaryAppConfig appConf,
                                                              IGGEasternStandardTime est) {
                                        onInitSDKFinish();
                                        listener.onInitialized(appConf, est);
                                    }

                                    @Override
                                    public void onFailback(IGGPrimaryAppConfigBackup appConfBackup,
                                                           IGGEasternStandardTime est) {
                                        onInitSDKFinish();
                                        listener.onFailback(appConfBackup, est);
                                    }
                                });

                                // The outcome reaches the caller through the listener above, not
                                // through the task's return value.
                                return null;
                            }
                        },
                        new IGGSDKTask.IGGSDKTaskResultListener<Object>() {
                            @Override
                            public void onResult(IGGException exception, Object res) {
                                // The result listener only logs. Nothing here forwards an
                                // exception from the async steps to the caller's listener.
                                LogUtils.e(TAG, exception);
                            }
                        });

    }

    /**
     * 初始化SDK，调用结束
     */
    private void onInitSDKFinish() {
        LogUtils.d(TAG, "onInitSDKFinish");
        // Reached from both config callbacks in initialize, just before the caller's listener.
        ModulesManager.sharedInstance().onInitSDKFinish();
    }

    private void processModuelsWork() {
        // Saves gameId as it stands when the async task runs, or null if setGameId has not been
        // called yet. Later setGameId calls do not rewrite this stored value here.
        new LocalStorage(application, "getui_push_message").writeString(
                "gameId", gameId);
        ModulesManager.sharedInstance().processAsync();
    }

    private void processOldData() {
        // One-time flag: readBoolean defaults to true. On the first run with no stored flag, the
        // key is written false and the session's access key is blanked. Every later run reads
        // false and skips both steps.
        LocalStorage localStorage = new LocalStorage(application, UPDATE_DEVICE_ID_FLAG_FILENAME);
        boolean isFirstLoginSinceSwitchToUUID =
                localStorage.readBoolean(UPDATE_DEVICE_ID_FLAG_KEY, true);
        if (isFirstLoginSinceSwitchToUUID) {
            localStorage.writeBoolean(UPDATE_DEVICE_ID_FLAG_KEY, false);
            // 只清空一次当前会话的accesskey
            IGGSession.currentSession.setAccesskey("");
        }
    }

    /**
     * Loads the config named by primaryServerConfig. On success it caches the result in appConfig
     * before calling the listener.
     */
    private void getAppConfig(IGGSDKInitFinishedListener listener) {
        LogUtils.d(TAG, "getAppConfig");
        new IGGAppConfigService().loadPrimaryConfig(primaryServerConfig, new IGGAppConfigService.PrimaryAppConfigListener() {

            @Override
            public void onAppConfigLoadFinished(IGGPrimaryAppConfig appConfig,
                                                IGGEasternStandardTime est) {
                LogUtils.d(TAG, "onAppConfigLoadFinished");
                IGGSDKFundamental.this.appConfig = appConfig;
                listener.onInitialized(appConfig, est);
            }

            @Override
            public void onAppConfigLoadFailed(IGGPrimaryAppConfigBackup appConfBackup,
                                              IGGEasternStandardTime est, IGGException iggException) {
                // iggException is dereferenced for the log, so this callback relies on the service
                // passing a non-null exception.
                LogUtils.e(TAG, "onAppConfigLoadFailed:"
                        + iggException.getCode()
                        + ","
                        + iggException.getBaseErrorCode());
                // With a backup, its appConf replaces the cached appConfig. Without one, appConfig
                // keeps its earlier value and the listener gets a null backup.
                if (appConfBackup != null) {
                    IGGSDKFundamental.this.appConfig = appConfBackup.appConf;
                    listener.onFailback(appConfBackup, est);
                } else {
                    listener.onFailback(null, est);
                }

            }
        });
    }

    // 版本
    public IGGVersion getVersion() {
        // Builds and caches a new IGGVersion on every call, so the result always reflects the
        // current VersionUtil string.
        version = new IGGVersion(VersionUtil.getIGGSDKVersion());
        return version;
    }

    public void setPrimaryServerConfig(String serverConfig) {
        this.primaryServerConfig = serverConfig;
    }


    /**
     * 设置开发者账号的 App Id
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * 获取开发者账号的 Game Id
     */
    public String getGameId() {
        return gameId;
    }

    /**
     * 设置开发者账号的 Game Id
     */
    public void setGameId(String gameId) {
        // The old value is captured before overwriting so modules receive both ids. Modules are
        // notified only once an application has been stored, while observers are notified on every
        // call, after modules.
        String oldGameId = this.gameId;
        this.gameId = gameId;
        if (this.application != null) {
            ModulesManager.sharedInstance().onGameIdChange(oldGameId, this.gameId);
        }
        onValueChanged("gameId", gameId);
    }

    public boolean inComplianceReview() {
        // Review mode is on exactly while a configuration object is set. Passing null to the
        // setter turns it off.
        return complianceReviewConfiguration != null;
    }

    public void setComplianceReviewConfiguration(
            ComplianceReviewConfiguration complianceReviewConfiguration) {
        this.complianceReviewConfiguration = complianceReviewConfiguration;
    }

    public ComplianceReviewConfiguration getComplianceReviewConfiguration() {
        return complianceReviewConfiguration;
    }

    /**
     * setGameId is its only caller in this class, always with the key "gameId" and the new,
     * possibly null, value.
     */
    private void onValueChanged(String key, String value) {
        // Observers run in registration order, on the thread that called the setter.
        // A copy, so that an observer that removes itself does not make the next one missed.
        for (IGGSDKObservior iggsdkObservior : new ArrayList<>(iggSdkObserversList)) {
            iggsdkObservior.SDKValueChanged(key, value);
        }
    }

    public void addValueObservor(IGGSDKObservior iggsdkObservior) {
        // Duplicates are allowed: an observer added twice is notified twice. List.remove takes out
        // only the first matching entry per call.
        iggSdkObserversList.add(iggsdkObservior);
    }

    public void removeValueObservor(IGGSDKObservior iggsdkObservior) {
        iggSdkObserversList.remove(iggsdkObservior);
    }

    public IGGDeviceIdInfo getDeviceRegisterId() {
        return deviceRegisterId;
    }

    public void setDeviceRegisterId(IGGDeviceIdInfo deviceRegisterId) {
        this.deviceRegisterId = deviceRegisterId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        // The enhanced key follows the plain key only while it is still null. For example,
        // setSecretKey("a") then setSecretKey("b") leaves the enhanced key as "a". Any explicit
        // setEnhancedSecretKey call is kept the same way.
        this.secretKey = secretKey;
        if (getEnhancedSecretKey() == null)
            setEnhancedSecretKey(secretKey);
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application app) {
        // appId is overwritten with the package name, so a setAppId made before this call is lost.
        // app is dereferenced, so it must be non-null.
        this.application = app;
        this.appId = app.getPackageName();
    }

    public void setPushMessageCustomHandle(Context context, boolean enabled) {
        // Forwards to the notification center's config. Nothing is stored in this class.
        IGGNotificationMessageCenter.sharedInstance().getConfig()
                .setCustomHandle(context, enabled);
    }

    @Deprecated
    public String getGCMSenderId() {
        return GCMSenderId;
    }

    @Deprecated
    public void setGCMSenderId(String gCMSenderId) {
        GCMSenderId = gCMSenderId;
    }

    public String getPaymentKey() {
        return paymentKey;
    }

    public void setPaymentKey(String paymentKey) {
        this.paymentKey = paymentKey;
    }

    public boolean isSwitchHttps() {
        return switchHttps;
    }

    public void setSwitchHttps(boolean switchHttps) {
        this.switchHttps = switchHttps;
    }

    public IGGSDKConstant.IGGIDC getDataCenter() {
        return dataCenter;
    }

    public void setDataCenter(IGGSDKConstant.IGGIDC dataCenter) {
        this.dataCenter = dataCenter;
    }

    public IGGSDKConstant.IGGIDC getRegionalCenter() {
        return regionalCenter;
    }

    public void setRegionalCenter(IGGSDKConstant.IGGIDC regionalCenter) {
        this.regionalCenter = regionalCenter;
    }

    public IGGSDKConstant.IGGFamily getFamily() {
        // When no family has been set, IGG is returned.
        return family != null ? family : IGGSDKConstant.IGGFamily.IGG;
    }

    public void setFamily(IGGSDKConstant.IGGFamily family) {
        this.family = family;
    }

    public String getEnhancedSecretKey() {
        return enhancedSecretKey;
    }

    public void setEnhancedSecretKey(String enhancedSecretKey) {
        this.enhancedSecretKey = enhancedSecretKey;
    }

    // 是否为中国大陆
    public boolean isChinaMainland() {
        return chinaMainland;
    }

    public void setChinaMainland(boolean isChinaInland) {
        this.chinaMainland = isChinaInland;
    }

    public boolean isUseExternalStorage() {
        return useExternalStorage;
    }

    public void setUseExternalStorage(boolean useExternalStorage) {
        this.useExternalStorage = useExternalStorage;
    }

    public IGGGameDelegate getGameDelegate() {
        return gameDelegate;
    }

    public void setGameDelegate(IGGGameDelegate gameDelegate) {
        this.gameDelegate = gameDelegate;
    }

    public boolean isUMSTransportSecurityEnabled() {
        return UMSTransportSecurityEnabled;
    }

    public void setUMSTransportSecurityEnabled(boolean enabled) {
        UMSTransportSecurityEnabled = enabled;
    }

    /**
     * Notification name strings grouped as constants. Nothing in this class posts or reads them.
     */
    public class Notification {
        public final static String FIRST_LOGIN = "FIRST_LOGIN";
        public final static String FIRST_START_UP = "FIRST_START_UP";
        public final static String APP_CONFIG_NOTIFICATION_NAME = "app_config_notification";
        public final static String PRIMARY_APP_CONFIG_NOTIFICATION_NAME = "primary_app_config_notification";
        public final static String SESSION_HAS_BEEN_EXPIRED = "session_has_been_expired";
        public final static String SESSION_HAS_BEEN_INVALID = "session_has_been_invalid";
        public final static String SERVICE_SESSION_HAS_BEEN_EXPIRED = "service_session_has_been_expired";
        public final static String UPLOAD_VIP_LOG = "upload_vip_log";
    }

    /**
     * Device identifiers, uuid and gaid, plus an emulator flag. It chooses one id per purpose and
     * converts to and from a JSON string.
     */
    public static class IGGDeviceIdInfo {
        public String uuid;
        public String gaid;
        public boolean isEmulator = false;

        /**
         * On an emulator, uuid is returned as is, even if null. Otherwise a non-empty gaid wins,
         * then a non-empty uuid, else "". For example, gaid "" and uuid "u1" give "u1".
         */
        public String toGooglePlusDeviceId() {
            if (this.isEmulator) {
                return this.uuid;
            } else if (!TextUtils.isEmpty(this.gaid)) {
                return this.gaid;
            } else if (!TextUtils.isEmpty(this.uuid)) {
                return this.uuid;
            } else {
                return "";
            }
        }

        /**
         * Same order as above, but the last fallback returns uuid unchecked, so null or "" can
         * come back where toGooglePlusDeviceId would return "".
         */
        public String toGuestDeviceId() {
            if (this.isEmulator) {
                return this.uuid;
            } else if (!TextUtils.isEmpty(this.gaid)) {
                return this.gaid;
            } else {
                return this.uuid;
            }
        }

        /**
         * is_emulator is always written, while uuid and gaid are written only when non-empty. An
         * empty id therefore reads back through fromJson as null.
         */
        public String toJson() {
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("is_emulator", this.isEmulator);
            } catch (JSONException e) {
                LogUtils.e(TAG, "", e);
            }

            if (!TextUtils.isEmpty(this.uuid)) {
                try {
                    jsonObject.put("uuid", this.uuid);
                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);
                }
            }

            if (!TextUtils.isEmpty(this.gaid)) {
                try {
                    jsonObject.put("gaid", this.gaid);
                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);
                }
            }

            return jsonObject.toString();
        }

        /**
         * Missing keys keep the defaults: null ids and isEmulator false. A JSONException is
         * logged, and the fields read before it are kept, so a partly filled object is returned
         * instead of an exception.
         */
        public static IGGDeviceIdInfo fromJson(String json) {
            IGGDeviceIdInfo info = new IGGDeviceIdInfo();
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("is_emulator")) {
                    info.isEmulator = jsonObject.getBoolean("is_emulator");
                }

                if (jsonObject.has("uuid")) {
                    info.uuid = jsonObject.getString("uuid");
                }

                if (jsonObject.has("gaid")) {
                    info.gaid = jsonObject.getString("gaid");
                }
            } catch (JSONException e) {
                LogUtils.e(TAG, "", e);
            }

            return info;
        }
    }

    private final static String TAG = "IGGSDK";

    /**
     * File and key for the one-time flag read and written by processOldData.
     */
    private static final String UPDATE_DEVICE_ID_FLAG_FILENAME = "update_device_id.tmp";
    private static final String UPDATE_DEVICE_ID_FLAG_KEY = "20180511";

    private static IGGSDKFundamental instance;
    private List<IGGSDKObservior> iggSdkObserversList = new ArrayList<IGGSDKObservior>();
    private IGGVersion version;
    /**
     * Default config name, used unless initialize or setPrimaryServerConfig supplies another.
     */
    private String primaryServerConfig = "server_config";
    /**
     * Written by the getAppConfig callbacks, from the loaded config or from the backup's appConf.
     */
    private IGGPrimaryAppConfig appConfig;
    private String appId;
    private String gameId;
    private IGGDeviceIdInfo deviceRegisterId;
    private String secretKey;
    private String enhancedSecretKey;
    private Application application;
    @Deprecated
    private String GCMSenderId;
    private String paymentKey;
    private boolean switchHttps;
    private IGGSDKConstant.IGGIDC dataCenter;
    private IGGSDKConstant.IGGIDC regionalCenter;
    private IGGSDKConstant.IGGFamily family;
    private boolean chinaMainland;
    private boolean useExternalStorage;
    private IGGGameDelegate gameDelegate;
    private boolean UMSTransportSecurityEnabled = false;
    private ComplianceReviewConfiguration complianceReviewConfiguration = null;
}
