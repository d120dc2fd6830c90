/*
 * Starts each SDK area in turn and prints every return value or callback result through report():
 * utilities, the community SDK, core initialization, event collection, sign-in, payment, push and
 * marketing. Synchronous calls report inline, and asynchronous ones report from their listeners,
 * so the output follows the order in which callbacks arrive. The event collector is built only
 * when the primary app config notification fires, and the forum URL is requested only inside the
 * sign-in callback.
 */
package com.syvitia.example;

import android.app.Activity;
import android.os.Bundle;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.IGGURLBundle;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.bean.IGGPrimaryAppConfigBackup;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.marketing.IGGAdwordsEventReporter;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.flow.composing.IGGPaymentItemsLoadingManager;
import com.syvitia.sdk.payment.flow.listener.IIGGLoadItemsListener;
import com.syvitia.sdk.push.IGGMessageMarker;
import com.syvitia.sdk.service.IGGPaymentService;
import com.syvitia.sdk.utils.modules.PathModule;
import com.syvitia.util.LogUtils;

import java.util.List;

/**
 * A sample game screen: it starts each part of the SDK the way a game would
 * and prints what each call returned.
 */
public class SampleGameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        report("started", getPackageName());
        // util
        PathModule.getInstance().onCreate(getApplication());
        LogUtils.init(this);
        report("LogUtils.init (log directory)", PathModule.getInstance().getLogStrogeDir());
        // wegamers
        com.syvitia.android.core.model.WeGamersSDKParams wgParams = new com.syvitia.android.core.model.WeGamersSDKParams();
        // The sample account, SDK id and session are set on the shared WegamersSDK instance before
        // initialize(this), whose return value is printed as is.
        wgParams.setGameAccountId("10001");
        wgParams.setSdkId("1051");
        wgParams.setSessionkey("session-key-from-the-game-sign-in");
        com.syvitia.android.WegamersSDK.getInstance().setSdkParams(wgParams);
        report("WegamersSDK.initialize", com.syvitia.android.WegamersSDK.getInstance().initialize(this));
        // core
        IGGSDKFundamental sdk = IGGSDKFundamental.sharedInstance();
        // The shared core instance gets its application, game id, key and both centres, here SG,
        // before initialize is called.
        sdk.setApplication(getApplication());
        sdk.setGameId("1051029902");
        sdk.setSecretKey("example-secret");
        sdk.setRegionalCenter(IGGSDKConstant.IGGIDC.SG);
        sdk.setDataCenter(IGGSDKConstant.IGGIDC.SG);
        // onInitialized prints the live config's id, update time, rating status and server time;
        // onFailback prints the stored backup config.
        sdk.initialize("server_config", new IGGSDKFundamental.IGGSDKInitFinishedListener() {
            @Override
            public void onInitialized(IGGPrimaryAppConfig appConf, IGGEasternStandardTime est) {
                report("IGGSDKFundamental.initialize onInitialized", "config " + appConf.getId() + " of "
                        + appConf.getUpdateAt() + ", rating " + appConf.getAppRatingStatus() + ", server time "
                        + est.getStringValue());
            }

            @Override
            public void onFailback(IGGPrimaryAppConfigBackup appConfBackup, IGGEasternStandardTime est) {
                // A null backup is printed as null instead of being dereferenced.
                report("IGGSDKFundamental.initialize onFailback", appConfBackup == null ? null
                        : "stored config " + appConfBackup.appConf.getId());
            }
        });
        // eventcollection
        com.syvitia.sdk.notification.IGGNotificationCenter.sharedInstance().addObserver(
                IGGSDKFundamental.Notification.PRIMARY_APP_CONFIG_NOTIFICATION_NAME, notification -> {
                    // Runs on each primary app config notification: a new collector is built with
                    // one predefined event, level_up marked IMPORTANT, and is given a level_up
                    // event with an empty JSON payload.
                    com.syvitia.sdk.eventcollection.IGGEventCollector collector = new com.syvitia.sdk.eventcollection.IGGEventCollector();
                    collector.initialize(java.util.Collections.singletonList(new com.syvitia.sdk.eventcollection.bean.IGGPredefinedEvent(
                            "level_up", com.syvitia.sdk.eventcollection.bean.IGGEventImportance.IMPORTANT)));
                    collector.push("level_up", new org.json.JSONObject());
                    report("IGGEventCollector.push", "level_up queued for the game stream");
                });
        // account
        IGGLogin.sharedInstance().createAndLoginWithEmail("player@example.com", "example-password", (e, session) -> {
            // Prints the code and, when a session exists, its IGG ID; the forum URL request sits
            // here, so it runs only after sign-in has answered.
            report("IGGLogin.createAndLoginWithEmail", e.getCode() + (session == null ? "" : " IGG ID " + session.getIGGId()));
            // core: a portal page for the signed-in player
            IGGURLBundle.sharedInstance().forumURL((error, url) -> report("IGGURLBundle.forumURL", error.getCode() + " " + url));
        });
        // payment
        new IGGPaymentItemsLoadingManager(this, IGGSDKConstant.PaymentType.GOOGLE_PLAY, "20002", "android", true)
                .loadItems(new IIGGLoadItemsListener() {
                    @Override
                    public void onPaymentItemsLoadFinished(IGGException e, List<IGGGameItem> items) {
                        // Prints the code, the item count, and the first item's title and price,
                        // or null for an empty list.
                        report("IGGPaymentItemsLoadingManager.loadItems", e.getCode() + " " + items.size() + " items, first "
                                + (items.isEmpty() ? null : items.get(0).getTitle() + " " + items.get(0).getPurchase().getPrice()));
                    }

                    @Override
                    public void onLoadCachePaymentItemsFinished(List<IGGGameItem> items) {
                        // Cached items come through their own callback, and only their count is
                        // printed.
                        report("IGGPaymentItemsLoadingManager cached items", items.size());
                    }
                });
        new IGGPaymentService().getSamsungOrdersSerialNumber("20002", "1001", "c1", "s1",
                (e, serial) -> report("IGGPaymentService.getSamsungOrdersSerialNumber", e.getCode() + " " + serial));
        // push
        IGGMessageMarker.onMessageUpdateState(getIntent());
        // The launching intent goes to the push marker; its messageId extra, null when absent, is
        // printed.
        report("IGGMessageMarker.onMessageUpdateState (opened push message id)", getIntent().getStringExtra("messageId"));
        // features
        new IGGAdwordsEventReporter(IGGSDKConstant.IGGIDC.SG).reportInstallation(
                e -> report("IGGAdwordsEventReporter.reportInstallation", e.getCode()
                        + (e.getUnderlyingException() == null ? "" : " (server " + e.getUnderlyingException().getCode() + ")")));
    }

    /**
     * Every line gets the "[example]" prefix so it stands out in the test log: report("x", 3)
     * prints "[example] x -> 3".
     */
    static void report(String call, Object result) {
        System.out.println("[example] " + call + " -> " + result);
    }
}
