/*
 * Loads an app configuration by trying three remote addresses in turn, then falling back to a
 * locally stored copy. loadConfig and loadPrimaryConfig wrap the caller's listener in a typed
 * callback and call load. load records the request in the shared config field and starts the
 * static-address task; each task's failure starts the next one: static, then dynamic, then the
 * address built without a CDN type. On a remote success the data is typed, announced by
 * notification, saved locally and handed to the callback. After the last failure the stored copy,
 * if any, is returned as a backup through the failure callback on the main thread, while isLoading
 * allows one load at a time.
 */
package com.syvitia.sdk.service;

import android.os.Handler;
import android.os.Looper;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.bean.IGGAppConfig;
import com.syvitia.sdk.bean.IGGAppConfigBackup;
import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.bean.IGGPrimaryAppConfigBackup;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.IGGNotificationCenter;
import com.syvitia.sdk.service.request.general.IService;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.sdk.utils.common.config.AppConfigStorage;
import com.syvitia.sdk.utils.common.config.bean.AppConfigBackup;
import com.syvitia.sdk.utils.factory.Factory;
import com.syvitia.util.IGGBusinessFlowLogger;
import com.syvitia.util.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 *  AppConfig相关服务类
 */
public class IGGAppConfigService {

    private static String TAG = "IGGAppConfigService";

    /**
     * Set by load through compareAndSet and cleared only in onAppConfigLoadFinished and
     * onAppConfigLoadFromLocal; while it is true, further load calls are dropped and their
     * listeners are never called.
     */
    private AtomicBoolean isLoading = new AtomicBoolean(false);
    /**
     * Keyed by config name and type; written after each remote success and read only after all
     * three remote attempts have failed.
     */
    private AppConfigStorage storage = new AppConfigStorage();
    /**
     * The request of the load in progress, replaced by each accepted load and read by the chained
     * tasks and their callbacks, so only one request can be in flight.
     */
    private AppConfigLoadRequest config;
    private IService service;
    /**
     * Each of these three fields holds the last task started for its address.
     */
    private LoadAppConfigFormServerRunnable taskByStaticAddress;
    private LoadAppConfigFormServerRunnable taskByDynamicAddress;
    private LoadAppConfigFormServerRunnable taskBySNDAddress;

    public IGGAppConfigService(){
        // One service instance is shared by all three address tasks.
        service = Factory.serviceFactory().createService();
    }


    public interface AppConfigListener {
        public void onAppConfigLoadFinished(IGGAppConfig iggAppConfig, IGGEasternStandardTime easternStandardTime);
        public void onAppConfigLoadFailed(IGGAppConfigBackup appConfigBackup, IGGEasternStandardTime easternStandardTime, IGGException exception);
    }

    /**
     * Internal callback that receives the raw data on success; T is the config class that the
     * backup wraps on failure.
     */
    private interface AppConfigLoadCallback<T> {
        public void onAppConfigLoadFinished(IGGAppConfData configData);
        public void onAppConfigLoadFailed(AppConfigBackup<T> appConfigBackup, IGGEasternStandardTime easternStandardTime, IGGException exception);
    }

    public interface PrimaryAppConfigListener {
        public void onAppConfigLoadFinished(IGGPrimaryAppConfig iggPrimaryAppConfig, IGGEasternStandardTime easternStandardTime);
        public void onAppConfigLoadFailed(IGGPrimaryAppConfigBackup appConfigBackup, IGGEasternStandardTime easternStandardTime, IGGException exception);
    }

    /**
     * 加载IGGAppConfig
     * @param buildNo
     * @param listener
     */
    public void loadConfig(String buildNo, final AppConfigListener listener){
        // Adapts the internal callback to the public listener: success builds an IGGAppConfig with
        // the data's time, and failure copies the backup's two fields into an IGGAppConfigBackup.
        AppConfigLoadCallback<IGGAppConfig> callback = new AppConfigLoadCallback<IGGAppConfig>() {
            @Override
            public void onAppConfigLoadFinished(IGGAppConfData configData) {
                listener.onAppConfigLoadFinished(configData.createAppConfig(), configData.getTime());
            }

            @Override
            public void onAppConfigLoadFailed(AppConfigBackup<IGGAppConfig> appConfigBackup, IGGEasternStandardTime easternStandardTime, IGGException exception) {
                // A null backup means no stored copy was found, so null is passed on with the
                // exception.
                if (appConfigBackup == null){
                    listener.onAppConfigLoadFailed(null, easternStandardTime, exception);
                    return;
                }
                IGGAppConfigBackup iggAppConfigBackup = new IGGAppConfigBackup();
                iggAppConfigBackup.appConf = appConfigBackup.appConf;
                iggAppConfigBackup.backupsTimeStamp = appConfigBackup.backupsTimeStamp;
                listener.onAppConfigLoadFailed(iggAppConfigBackup, easternStandardTime, exception);
            }
        };

        // TYPE_NORMAL is passed here and TYPE_PRIMARY by loadPrimaryConfig. It is stamped onto the
        // loaded data and is part of the key for the local stored copy.
        load(buildNo, IGGSDKConstant.IGGAppConfigContentFormat.DEFAULT, IGGAppConfData.TYPE_NORMAL, callback);
    }

    /**
     * 加载IGGPrimaryAppConfig
     * @param buildNo
     * @param listener
     */
    public void loadPrimaryConfig(String buildNo, final PrimaryAppConfigListener listener){
         // Same adapter as in loadConfig, but it builds the primary config and primary backup
         // classes.
         AppConfigLoadCallback<IGGPrimaryAppConfig> callback = new AppConfigLoadCallback<IGGPrimaryAppConfig>() {
            @Override
            public void onAppConfigLoadFinished(IGGAppConfData configData) {
                listener.onAppConfigLoadFinished(configData.createPrimaryAppConfig(), configData.getTime());
            }

            @Override
            public void onAppConfigLoadFailed(AppConfigBackup<IGGPrimaryAppConfig> appConfigBackup, IGGEasternStandardTime easternStandardTime, IGGException exception) {
                if (appConfigBackup == null){
                    listener.onAppConfigLoadFailed(null, easternStandardTime, exception);
                    return;
                }
                IGGPrimaryAppConfigBackup iggAppConfigBackup = new IGGPrimaryAppConfigBackup();
                iggAppConfigBackup.appConf = appConfigBackup.appConf;
                iggAppConfigBackup.backupsTimeStamp = appConfigBackup.backupsTimeStamp;
                listener.onAppConfigLoadFailed(iggAppConfigBackup, easternStandardTime, exception);
            }
        };
        load(buildNo, IGGSDKConstant.IGGAppConfigContentFormat.DEFAULT, IGGAppConfData.TYPE_PRIMARY, callback);
    }



    /*** internal method below  **/



    /**
     * 加载AppConfig
     * @param buildNo
     * @param contentFormat
     * @param configType
     * @param callback
     */
    private void load( String buildNo, IGGSDKConstant.IGGAppConfigContentFormat contentFormat, int configType, AppConfigLoadCallback callback) {
        // Only a caller that finds no load running proceeds; for example, calling loadConfig and
        // then loadPrimaryConfig before the first finishes skips the primary load without a
        // callback.
        if (!isLoading.compareAndSet(false, true)){
            LogUtils.w(TAG, "A load on the unfinished, later again.");
            return;
        }
        LogUtils.logFlow( "AppConf", "load:" + buildNo);
        // A fresh request object keeps an earlier load's callback and type from being reused.
        config = new AppConfigLoadRequest();
        config.callback = callback;
        config.configName = buildNo;
        config.contentFormat = contentFormat;
        config.type = configType;
        loadFromStaticAddress();
    }

    /**
     * 从静态地址加载
     */
    private void loadFromStaticAddress(){
        LogUtils.logFlow( "AppConf", "load StaticAddress");
        taskByStaticAddress = new LoadAppConfigFormServerRunnable( service, IGGURLHelper.getAppConfigURL(config.configName, config.contentFormat, IGGSDKConstant.CDNType.STATIC_ADDRESS));
        taskByStaticAddress.start(new LoadAppConfigFormServerRunnable.AppConfigLoadFromServerListener() {
            @Override
            public void onAppConfigLoadSuccess(IGGAppConfData data) {
                LogUtils.logFlow("AppConf", "load StaticAddress succcess.");
                onAppConfigLoadFinished(data);
            }

            @Override
            public void onAppConfigLoadFail(IGGException e) {
                LogUtils.logFlow("AppConf", "load StaticAddress Falid:" + e.toString());
                // A failure here moves on to the dynamic address; the same address is not retried.
                loadFromDynamicAddress();
            }
        });
    }

    /**
     * 从动态地址加载
     */
    private void loadFromDynamicAddress(){
        LogUtils.logFlow("AppConf", "load DynamicAddress");
        taskByDynamicAddress = new LoadAppConfigFormServerRunnable( service, IGGURLHelper.getAppConfigURL(config.configName, config.contentFormat, IGGSDKConstant.CDNType.DYNAMIC_ADDRESS));
        taskByDynamicAddress.start(new LoadAppConfigFormServerRunnable.AppConfigLoadFromServerListener() {
            @Override
            public void onAppConfigLoadSuccess(IGGAppConfData data) {
                LogUtils.logFlow("AppConf", "load DynamicAddress succcess.");
                onAppConfigLoadFinished(data);
            }

            @Override
            public void onAppConfigLoadFail(IGGException e) {
                LogUtils.logFlow("AppConf", "load DynamicAddress Falid:" + e.toString());
                loadFromSNDAddress();
            }
        });
    }


    /**
     * 从服务器地址加载
     */
    private void loadFromSNDAddress(){
        LogUtils.logFlow("AppConf", "load SNDAddress");
        // This URL is built without a CDN type argument, unlike the two earlier attempts.
        taskBySNDAddress = new LoadAppConfigFormServerRunnable( service, IGGURLHelper.getAppConfigURL(config.configName, config.contentFormat));
        taskBySNDAddress.start(new LoadAppConfigFormServerRunnable.AppConfigLoadFromServerListener() {
            @Override
            public void onAppConfigLoadSuccess(IGGAppConfData configData) {
                LogUtils.logFlow("AppConf", "load SNDAddress succcess.");
                onAppConfigLoadFinished(configData);
            }

            @Override
            public void onAppConfigLoadFail(final IGGException exception) {
                LogUtils.logFlow("AppConf", "load DynamicAddress Falid:" + exception.toString());
                // The stored copy is looked up by name and by the request's type, so a normal load
                // never returns a primary copy.
                final IGGAppConfData localConfig = storage.getLocalConfig(config.configName, config.type);
                if (localConfig == null)
                    LogUtils.logFlow("AppConf", "load localAppconf Falid.");
                else
                    LogUtils.logFlow("AppConf", "load localAppconf success.");

                // 使用主线程回调
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // config is read when this runs; it cannot have been replaced, because
                        // isLoading stays true until onAppConfigLoadFromLocal clears it.
                        onAppConfigLoadFromLocal(config.callback, localConfig, exception);
                    }
                });
            }
        });
    }


    /**
     * 重新获取AppConfig,回调
     * @param configData
     */
    protected void onAppConfigLoadFinished(IGGAppConfData configData){
        // If the callback or the data is null, nothing is notified, saved or called back, but the
        // flag is still cleared below.
        if (config.callback != null && configData != null){
            // The type is stamped first so that postAppConfig picks the right notification and the
            // stored copy is saved with its type.
            configData.setConfigType(config.type);
            logAppConfigLoadSuccess();
            postAppConfig(configData);
            // This save is what later gives the local fallback a copy to return.
            storage.saveLocalConfig(config.configName, configData);
            config.callback.onAppConfigLoadFinished(configData);
        }
        // The flag is cleared only after the callback returns, so a load started from inside the
        // listener is refused.
        isLoading.set(false);
    }

    /**
     * 从本地获取AppConfig, 回调
     * @param callback
     * @param configData
     * @param exception
     */
    @SuppressWarnings("unchecked")
    protected void onAppConfigLoadFromLocal(AppConfigLoadCallback callback, IGGAppConfData configData, IGGException exception){
        // The exception is dereferenced here, so callers must pass a non-null one.
        LogUtils.e(TAG, "onAppConfigLoadFromLocal:" + exception.getCode() + "," + exception.getBaseErrorCode());
        // 远程加载已结束，允许再次加载
        isLoading.set(false);
        if (callback == null){
            return;
        }

        // A stored copy is reported through the failure callback with the remote exception, yet it
        // is still logged as a success and announced like fresh data.
        if (configData != null) {
            AppConfigBackup appConfigBackup;
            logAppConfigLoadSuccess();
            postAppConfig(configData);
            IGGEasternStandardTime timeEst = new IGGEasternStandardTime();
            // The time is the device clock in whole seconds; for example, 1700000000123 ms becomes
            // 1700000000.
            timeEst.initWithTimestampOfSecond(System.currentTimeMillis() / 1000L);
            // The kind of stored data picks the backup's generic type, and the raw callback type
            // hides any mismatch with the callback's T.
            if (configData.isPrimaryAppConfig()) {
                appConfigBackup = new AppConfigBackup<IGGPrimaryAppConfig>();
                appConfigBackup.appConf = configData.createPrimaryAppConfig();
                // The backup carries the stored copy's own local timestamp, not the current time
                // computed above.
                appConfigBackup.backupsTimeStamp = configData.getLocalTimestamp();
                callback.onAppConfigLoadFailed(appConfigBackup, timeEst, exception);
            } else {
                appConfigBackup = new AppConfigBackup<IGGAppConfig>();
                appConfigBackup.appConf = configData.createAppConfig();
                appConfigBackup.backupsTimeStamp = configData.getLocalTimestamp();
                callback.onAppConfigLoadFailed(appConfigBackup, timeEst, exception);
            }
        } else {
            logAppConfigLoadFail();
            IGGEasternStandardTime timeEst = new IGGEasternStandardTime();
            timeEst.initWithTimestampOfSecond(System.currentTimeMillis() / 1000L);
            callback.onAppConfigLoadFailed(null, timeEst, exception);
        }
    }

    /**
     * log事件
     */
    private void logAppConfigLoadSuccess(){
        IGGBusinessFlowLogger.logi("AppConfig", "AppConfig Load Success");
    }

    /**
     * log事件
     */
    private void logAppConfigLoadFail(){
        IGGBusinessFlowLogger.logw("AppConfig", "AppConfig Load Fail");
    }


    /**
     * 发送通知
     * @param configData
     */
    private void postAppConfig(IGGAppConfData configData) {
        LogUtils.i(TAG, "postAppConfigNotification:" + configData.toJson());
        IGGNotification iggNotification = null;
        // The notification name and payload follow the primary flag, so observers of one name
        // never receive the other kind.
        if (!configData.isPrimaryAppConfig()) {
            iggNotification = new IGGNotification(IGGSDKFundamental.Notification.APP_CONFIG_NOTIFICATION_NAME, configData.createAppConfig());
        } else {
            iggNotification = new IGGNotification(IGGSDKFundamental.Notification.PRIMARY_APP_CONFIG_NOTIFICATION_NAME, configData.createPrimaryAppConfig());
        }
        // Exceptions from posting are logged and swallowed, so the save and callback that follow
        // still run.
        try {
            IGGNotificationCenter.sharedInstance().postNotification(iggNotification);
        } catch (Exception e) {
            LogUtils.e(TAG, "Notify appconfig exception.", e);
        }
    }

    /**
     * 要加载AppConfig的内容
     */
    private class AppConfigLoadRequest {
        String configName;
        /**
         * This default is always overwritten by load.
         */
        int type = IGGAppConfData.TYPE_NORMAL;
        AppConfigLoadCallback callback;
        IGGSDKConstant.IGGAppConfigContentFormat contentFormat;
    }
}
