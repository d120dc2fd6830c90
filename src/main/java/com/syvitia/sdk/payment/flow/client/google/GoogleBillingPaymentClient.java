/*
 * Connects the SDK payment interface to Google Play Billing through a BillingManager, turning
 * Billing's Purchase and SkuDetails objects into SDK beans and its response codes into
 * IGGException codes. init creates the BillingManager, so it has to run before the other
 * operations. Setup, purchase and consume results come back asynchronously through the
 * BillingUpdatesListener callbacks, which pass them to the listeners stored by init, purchaseFlow
 * and consume. Shared state includes two int state fields that gate repeated init and purchase
 * calls, the SKU type of the current purchase, and two token-keyed maps that pair pending consumes
 * with their listeners.
 */
package com.syvitia.sdk.payment.flow.client.google;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentClientSkuDetails;
import com.syvitia.sdk.payment.flow.client.IIGGPaymentClient;
import com.syvitia.sdk.payment.flow.client.google.billing.BillingManager;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientAcknowledgePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientConsumePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientInitializeListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientPurchasedListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQueryPurchasesListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQuerySkuDetailsResponseListener;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK calls this class through IIGGPaymentClient, and BillingManager calls it back through
 * BillingUpdatesListener, which is how asynchronous results reach the stored listeners.
 */
public class GoogleBillingPaymentClient implements IIGGPaymentClient
        , BillingManager.BillingUpdatesListener{
    private static final String TAG = "GBPaymentClient";


    private Activity activity;

    // 1: not started, 2: setting up, 3: set up, -1: failed
    private int initState = 1;

    private BillingManager billingManager;

    /**
     * Purchases waiting for a consume result, keyed by purchase token; consume fills it together
     * with consumePurchaseListeners, and onConsumeFinished empties both.
     */
    private ConcurrentHashMap<String, IGGPaymentClientPurchase> consumePurchases;

    private ConcurrentHashMap<String, IGGPaymentClientConsumePurchaseListener> consumePurchaseListeners;

    /**
     * Only one init listener is kept; each accepted init call replaces it.
     */
    private IGGPaymentClientInitializeListener initializedListener;

    /**
     * Listener of the latest accepted purchaseFlow call; every purchase result BillingManager
     * reports goes to this one listener.
     */
    private IGGPaymentClientPurchasedListener purchasedListener;

    // 5: idle, 4: purchase in progress, -2: purchase flow could not be started
    private int purchaseState = 5;

    /**
     * SKU type of the most recent purchaseFlow, used to tag each converted Purchase in
     * onPurchasesUpdated because that callback receives no type.
     */
    private String purchaseFlowType = BillingClient.SkuType.INAPP;

    public GoogleBillingPaymentClient(Activity activity){
        this.activity = activity;
        consumePurchases = new ConcurrentHashMap<>();
        consumePurchaseListeners = new ConcurrentHashMap<>();
    }

    @Override
    public synchronized void init(IGGPaymentClientInitializeListener listener) {
        // States 1 and -1 let init proceed, so a failed setup can be tried again; while setting up
        // or set up, the call returns without storing the new listener.
        if (initState == 2 || initState == 3){
            LogUtils.w(TAG,"Developer Error!");
            return;
        }
        initState = 2;
        this.initializedListener = listener;
        try {
            // Setup success or failure arrives later through onBillingClientSetupFinished or
            // onBillingClientSetupFail.
            billingManager = new BillingManager(activity, IGGSDKFundamental.sharedInstance().getPaymentKey(), this);
        }catch (Exception e){
            LogUtils.e(TAG,"init error!",e);
            initState = -1;
            // A constructor exception is reported at once, with the same error that
            // onBillingClientSetupFail uses.
            onInitialized(IGGExceptionUtils.instantiatedIGGException(
                    "120303","10",
                    IGGPayment.IGGPurchaseFailureType.IAB_SETUP.ordinal()));
        }
    }

    @Override
    public synchronized void purchaseFlow(String skuId, String skuType, String accountId, String payload, IGGPaymentClientPurchasedListener purchasedListener) {
        // Only one purchase runs at a time: a caller arriving during a purchase gets "-2"
        // directly, and the stored listener is left alone so the running flow still reports to its
        // own caller.
        if (purchaseState == 4){
            purchasedListener.onPurchased(IGGException.exception("-2"),null);
            return;
        }
        // Busy is set before launching; only onPurchasesUpdated(int, List) puts the state back to
        // idle.
        purchaseState = 4;
        purchaseFlowType = skuType;
        this.purchasedListener = purchasedListener;
        try {
            // Before init, billingManager is null and the resulting exception takes the catch
            // path.
            billingManager.initiatePurchaseFlow(skuId,skuType,accountId,payload);
        }catch (Exception e){
            LogUtils.e(TAG,"purchaseFlow",e);
            // This error goes through the private overload, which does not reset the state, so it
            // stays -2; since that is not 4, the next purchaseFlow proceeds. The error reaches the
            // listener this call just stored.
            purchaseState = -2;
            onPurchasesUpdated(IGGExceptionUtils.instantiatedIGGException(
                    "120306","10"),
                    null);
        }
    }

    @Override
    public void queryPurchases(final IGGPaymentClientQueryPurchasesListener listener) {
        try {
            // In-app and subscription results are merged into one list, each converted with its
            // own SKU type; a null list is skipped so the other type's purchases are still
            // returned.
            billingManager.queryPurchases(new BillingManager.QueryPurchasesListener() {
                @Override
                public void onQueryPurchasesFinished(List<Purchase> inappPurchaseList, List<Purchase> subsPurchaseList) {
                    List<IGGPaymentClientPurchase> retQueryPurchaseList = new ArrayList<>();
                    if (inappPurchaseList != null){
                        retQueryPurchaseList.addAll(convertPurchases(BillingClient.SkuType.INAPP,inappPurchaseList));
                    }
                    if (subsPurchaseList != null) {
                        retQueryPurchaseList.addAll(convertPurchases(BillingClient.SkuType.SUBS, subsPurchaseList));
                    }
                    listener.onQueryPurchasesFinished(IGGException.noneException(),retQueryPurchaseList);
                }
            });
        }catch (Exception e){
            listener.onQueryPurchasesFinished(IGGException.noneException(),null);
            LogUtils.e(TAG,"queryPurchases!",e);
        }
    }

    @Override
    public void acknowledgePurchase(IGGPaymentClientPurchase purchase, String acknowledgePurchasePayload, final IGGPaymentClientAcknowledgePurchaseListener listener) {
        // An already acknowledged purchase reports success without contacting Billing.
        if (purchase.isAcknowledged()) {
            LogUtils.d(TAG,"acknowledge Purchase of isAcknowledged!!");
            listener.onAcknowledgeFinished(IGGException.noneException());
            return;
        }
        try {
            billingManager.acknowledgePurchaseAsync(purchase.getToken(), acknowledgePurchasePayload, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    // Only OK counts as success; every other response code becomes "-1" and the
                    // code itself is not passed on.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                        listener.onAcknowledgeFinished(IGGException.noneException());
                        return;
                    }
                    listener.onAcknowledgeFinished(IGGException.exception("-1"));
                }
            });
        }catch (Exception e){
            LogUtils.e(TAG,"acknowledgePurchase!!",e);
            listener.onAcknowledgeFinished(IGGException.exception("-1"));
        }
    }

    @Override
    public synchronized void consume(IGGPaymentClientPurchase purchase, String payload, IGGPaymentClientConsumePurchaseListener listener) {
        String purchaseToken = purchase.getToken();
        // A token that already has a pending consume is ignored: the call returns without storing
        // its listener, so only the first caller hears the result.
        if (consumePurchases.containsKey(purchaseToken)){
            return;
        }
        // Both maps are filled before consumeAsync, so a result that arrives before consumeAsync
        // returns still finds its entry.
        consumePurchases.put(purchaseToken, purchase);
        consumePurchaseListeners.put(purchaseToken, listener);
        try {
            billingManager.consumeAsync(purchase.getToken(),payload);
        }catch (Exception e){
            LogUtils.e(TAG,"consumeAsync!!",e);
            // 该商品的发货失败
            onConsumeFinished(purchaseToken, BillingClient.BillingResponseCode.ERROR);
        }
    }

    @Override
    public void querySkuDetails(final List<String> inappSkuIdList, final List<String> subSkuIdList, final IGGPaymentClientQuerySkuDetailsResponseListener listener) {

        // The queries run in sequence: in-app first, then subscriptions started from inside the
        // in-app callback, so the shared list is never written by both and the listener is called
        // once, after both finish. For example, 2 in-app and 1 subscription details give a list of
        // three with the in-app items first.
        final List<IGGPaymentClientSkuDetails> retSkuDetailsList = new ArrayList<>();
        final QuerySkuDetailsRunnable querySubSkuDetailsEndTask = new QuerySkuDetailsRunnable(){
            @Override
            public void run(List<SkuDetails> subSkuDetailsList) {
                if (subSkuDetailsList != null){
                    retSkuDetailsList.addAll(convertSkuDetails(BillingClient.SkuType.SUBS, subSkuDetailsList));
                }
                // The reported error is always none; a failed query just adds no items.
                listener.onSkuDetailsResponse(IGGException.noneException(),retSkuDetailsList);
            }
        };
        querySkuDetailsAsync(BillingClient.SkuType.INAPP, inappSkuIdList, new QuerySkuDetailsRunnable(){
            @Override
            public void run(List<SkuDetails> inAppSkuDetailsList) {
                if (inAppSkuDetailsList != null) {
                    retSkuDetailsList.addAll(convertSkuDetails(BillingClient.SkuType.INAPP, inAppSkuDetailsList));
                }
                querySkuDetailsAsync(BillingClient.SkuType.SUBS, subSkuIdList, querySubSkuDetailsEndTask);
            }
        });
    }

    /**
     * The BillingResult is not checked; only the list matters. When the call throws, null is
     * passed on so the chain still reaches the final listener.
     */
    private void querySkuDetailsAsync(String skuType, final List<String> skuIdList,
                                      final QuerySkuDetailsRunnable executeWhenFinished){
        try {
            billingManager.querySkuDetailsAsync(skuType, skuIdList, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse (BillingResult billingResult, List < SkuDetails > skuDetailsList){
                    excuteTaskWhenQueryFinished(executeWhenFinished, skuDetailsList);
                }
            });
        }catch(Exception e){
            excuteTaskWhenQueryFinished(executeWhenFinished, null);
        }
    }

    /**
     * A null task is skipped, so a query with no follow-up step ends here.
     */
    private void excuteTaskWhenQueryFinished(QuerySkuDetailsRunnable task, List<SkuDetails> skuDetailsList){
        if (task != null) {
            task.run(skuDetailsList);
        }
    }

    @Override
    public void onBillingClientSetupFinished() {
        // The state is set before the listener runs, so the listener already sees the client as
        // ready.
        initState = 3;
        onInitialized(IGGException.noneException());
    }

    @Override
    public void onBillingClientSetupFail() {
        initState = -1;
        onInitialized(IGGExceptionUtils.instantiatedIGGException(
                "120303","10",
                IGGPayment.IGGPurchaseFailureType.IAB_SETUP.ordinal()));
    }

    private void onInitialized(IGGException iggException){
        if (initializedListener != null) {
            initializedListener.onInitialized(iggException);
        }
    }

    private void onPurchasesUpdated(IGGException iggException, List<IGGPaymentClientPurchase> purchases){
        if (purchasedListener != null) {
            purchasedListener.onPurchased(iggException,purchases);
        }
    }

    @Override
    public void onConsumeFinished(String token, int result) {
        // Removing the listener first makes a token report at most once, even if Billing reports
        // it twice; the purchase is removed only when a listener was found.
        IGGPaymentClientConsumePurchaseListener listener = consumePurchaseListeners.remove(token);
        if (listener != null) {
            IGGPaymentClientPurchase purchase = consumePurchases.remove(token);
            if (result == BillingClient.BillingResponseCode.OK) {
                listener.onConsumeFinished(IGGException.noneException(),purchase);
            } else {
                listener.onConsumeFinished(IGGException.exception("-1"),purchase);
            }
        }
    }

    @Override
    public void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {
        if (purchases != null){
            for (Purchase purchase : purchases){
                LogUtils.d(TAG,"Purchase isAcknowledged:" + purchase.isAcknowledged());
            }
        }
        if (resultCode == BillingClient.BillingResponseCode.OK && purchases != null && purchases.size() > 0) {
            LogUtils.d(TAG,"Purchase successful try to post to igg");
            onPurchasesUpdated(IGGException.noneException(), convertPurchases(purchaseFlowType, purchases));
        } else if (resultCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            onPurchasesUpdated(IGGException.exception("-3"), null);
        } else {
            onPurchasesUpdated(IGGException.exception("-1"), null);
        }
        // Reset to idle after every update, ending the busy state set in purchaseFlow.
        purchaseState = 5;
    }

    /**
     * An item whose conversion throws is logged and dropped, so the result can be shorter than the
     * input; empty input gives an empty list.
     */
    private List<IGGPaymentClientPurchase> convertPurchases(String skuType,List<Purchase> gPurchaseList){
        List<IGGPaymentClientPurchase> retPurchaseList = new ArrayList<>();
        for (Purchase purchase : gPurchaseList){
            try {
                retPurchaseList.add(new IGGPaymentClientPurchase(skuType,purchase));
            }catch (Exception e){
                LogUtils.e(TAG, "Convert Purchases", e);
            }
        }
        return retPurchaseList;
    }

    /**
     * Same drop-on-failure rule as convertPurchases, applied to SKU details.
     */
    private List<IGGPaymentClientSkuDetails> convertSkuDetails(String skuType,List<SkuDetails> gSkuDetailsList){
        List<IGGPaymentClientSkuDetails> retSkuDetailsList = new ArrayList<>();
        for (SkuDetails gSkuDetails : gSkuDetailsList){
            try {
                retSkuDetailsList.add(new IGGPaymentClientSkuDetails(skuType, gSkuDetails));
            }catch (Exception e){
                LogUtils.e(TAG, "Convert SkuDetails", e);
            }
        }
        return retSkuDetailsList;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void destroy() {
        // Needs init to have run first, because billingManager is only created there.
        billingManager.destroy();
    }

    /**
     * Callback that chains the two SKU queries; it receives null when a query threw.
     */
    private interface QuerySkuDetailsRunnable{
        void run(List<SkuDetails> skuDetailsList);
    }

}
