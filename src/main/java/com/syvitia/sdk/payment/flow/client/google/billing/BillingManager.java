/*
 * Wraps the Play Billing client for one Activity. It builds the client with itself as the
 * purchases listener and connects right away. It reports setup success or failure to a
 * BillingUpdatesListener. Each public request (SKU query, purchase flow, acknowledge, consume,
 * purchase query) is packed into a Runnable and passed to executeServiceRequest. That method runs
 * it at once when mIsServiceConnected is true, or else starts a new connection and runs it on a
 * successful setup. Library purchase updates and internally built error results both reach the
 * listener through onPurchasesUpdated, and consume results reach onConsumeFinished.
 */
package com.syvitia.sdk.payment.flow.client.google.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.util.IGGSDKTask;
import com.syvitia.util.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Handles all the interactions with Play Store (via Billing library), maintains connection to
 * it through BillingClient and caches temporary states/data if needed
 */
public class BillingManager implements PurchasesUpdatedListener {
    /**
     * Sentinel held in mBillingClientResponseCode until the first setup callback replaces it with
     * the library's response code.
     */
    public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;
    private static final String TAG = "BillingManager";

    /**
     * Key that verifyValidSignature passes to Security.verifyPurchase.
     */
    private String mPaymentPublicKey;
    /**
     * Built once in the constructor with this object as purchases listener; destroy sets it to
     * null after ending a ready connection.
     */
    private BillingClient mBillingClient;
    /**
     * True from a setup callback with OK until a disconnect or a setup with any other code;
     * executeServiceRequest reads it to choose between running a request now and reconnecting
     * first.
     */
    private boolean mIsServiceConnected;
    /**
     * Tokens with a consume in flight; created on the first consumeAsync call, an entry is removed
     * when its consume callback runs, so a repeat call with the same token before then is skipped.
     */
    private Set<String> mTokensToBeConsumed;
    private final Activity mActivity;
    /**
     * Gets signature-checked purchases from handlePurchase and is emptied by
     * onQueryPurchasesFinished.
     */
    private final List<Purchase> mPurchases = new ArrayList<>();
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;

    private final BillingUpdatesListener mBillingUpdatesListener;

    private IGGSDKTask task = new IGGSDKTask();
    /**
     * Listener to the updates that happen when purchases list was updated or consumption of the
     * item was finished
     */
    public interface BillingUpdatesListener {
        /**
         * Receives the library response code and a list that may be null; startPurchaseFlow also
         * sends ERROR with a null list when no matching SKU is found.
         */
        void onPurchasesUpdated(int ggBillingResponseCode, List<Purchase> purchases);
        /**
         * result is the library response code, or ERROR when building or sending the consume
         * request threw.
         */
        void onConsumeFinished(String token, int result);
        void onBillingClientSetupFinished();
        void onBillingClientSetupFail();
    }

    /**
     * Listener for the Billing client state to become connected
     */
    public interface ServiceConnectedListener {
        void onServiceConnected(int ggBillingResponseCode);
    }

    /**
     * Listener to the purchase updates.
     */
    public interface QueryPurchasesListener {
        void onQueryPurchasesFinished(List<Purchase> inApp,List<Purchase> subs);
    }

    /**
     * Starts connecting before returning, so the setup outcome arrives later through the listener
     * rather than from the constructor.
     */
    public BillingManager(Activity activity, String paymentPublicKey, final BillingUpdatesListener listener) {
        LogUtils.d(TAG, "Creating Billing client.");
        mActivity = activity;
        mPaymentPublicKey = paymentPublicKey;
        mBillingUpdatesListener = listener;
        mBillingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases().setListener(this).build();

        LogUtils.d(TAG, "Starting setup.");
        // The first runnable runs only for a setup code of OK, the second for any other code;
        // startServiceConnection records the code in both cases.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                mBillingUpdatesListener.onBillingClientSetupFinished();
            }
        }, new Runnable() {
            @Override
            public void run() {
                mBillingUpdatesListener.onBillingClientSetupFail();
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        LogUtils.i(TAG,"onPurchasesUpdated:"+result.getDebugMessage());
        mBillingUpdatesListener.onPurchasesUpdated(result.getResponseCode(),purchases);
    }

    /**
     * Start a purchase flow
     */
    public void initiatePurchaseFlow(final String itemSku, String itemType,String externalId,String EOrderID) {
        // Passes null as oldSkus, so setOldSkus gets null and the flow is a plain purchase.
        initiatePurchaseFlow(itemSku, null, itemType,externalId,EOrderID);
    }

    /**
     * Start a purchase or subscription replace flow
     */
    public void initiatePurchaseFlow(final String itemSku, final ArrayList<String> oldSkus, final String itemType,final String externalId,final String EOrderID) {
        // Everything runs only once a connection exists: a one-element SKU list is queried for
        // itemType, then startPurchaseFlow picks the match. The query's response code is not
        // checked here; a failed query gives a null or empty list, which startPurchaseFlow reports
        // as ERROR.
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSkus != null));
                List<String> itemSkuList = new ArrayList<String>();
                itemSkuList.add(itemSku);
                querySkuDetailsAsync(itemType, itemSkuList, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        LogUtils.d(TAG,"initiatePurchaseFlow-querySkuDetailsAsync:"+billingResult.getDebugMessage()+"");
                        startPurchaseFlow(skuDetailsList,itemSku,externalId,EOrderID,oldSkus);
                    };
                });
            }
        };

        executeServiceRequest(purchaseFlowRequest);
    }

    /**
     * Takes the first entry whose getSku equals itemSku via TextUtils.equals. For example, with
     * itemSku "gem_100" and details for "gem_500" then "gem_100", the second is used. A null list,
     * an empty list or no match sends ERROR with "not find SKU:" plus itemSku and a null list
     * through onPurchasesUpdated.
     */
    private void startPurchaseFlow(List<SkuDetails> skuDetailsList,final String itemSku,final String externalId,final String EOrderID ,ArrayList<String> oldSkus) {
        SkuDetails skuDeail = null;
        if (skuDetailsList != null && skuDetailsList.size() > 0) {
            for (SkuDetails details:skuDetailsList){
                if(TextUtils.equals(itemSku,details.getSku())){
                    skuDeail = details;
                    LogUtils.d(TAG, "Launching in-app purchase flow. find SKU? " + skuDeail);
                    break;
                }
            }
        }
        if (skuDeail!=null) {
            // externalId becomes the account id and oldSkus is null for a plain purchase; the
            // launch result is not read, the outcome arrives later in onPurchasesUpdated.
            BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setAccountId(externalId).setSkuDetails(skuDeail).setOldSkus(oldSkus).build();
            mBillingClient.launchBillingFlow(mActivity, purchaseParams);
        }else {
            onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ERROR)
                    .setDebugMessage("not find SKU:" + itemSku)
                    .build(), null);
        }
    }

    /**
     * Returns the Activity given to the constructor.
     */
    public Context getContext() {
        return mActivity;
    }

    /**
     * Clean up the interal state. After this, the manager should not be used.
     */
    public void destroy() {
        // The client is ended and set to null only when isReady returns true; otherwise the
        // reference is kept.
        LogUtils.d(TAG, "Destroying the manager." );
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * Query the SKU details of the given items and pass the result to the listener.
     */
    public void querySkuDetailsAsync(@BillingClient.SkuType final String itemType, final List<String> skuList ,  final SkuDetailsResponseListener listener) {
        // Parameters are built inside the runnable, so they are made when the request runs after
        // connecting. When it runs, the caller's listener gets either the library response
        // unchanged or, if building or sending throws, ERROR with a null list.
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                // Query the SKU details async
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(itemType);
                try{
                    mBillingClient.querySkuDetailsAsync(params.build(),new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                            LogUtils.d(TAG,"querySkuDetailsAsync:"+result.getDebugMessage());
                            listener.onSkuDetailsResponse(result,skuDetailsList);
                        }
                    });
                }catch (Exception ex){
                    LogUtils.e(TAG,"querySkuDetailsAsync!",ex);
                    BillingResult result = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ERROR).setDebugMessage("querySkuDetailsAsync exception").build();
                    listener.onSkuDetailsResponse(result,null);
                    return;
                }
            }
        };

        executeServiceRequest(queryRequest);
    }

    /**
     * acknowledge a purchase
     */
    public void acknowledgePurchaseAsync(final String token,final String developerPayload , final AcknowledgePurchaseResponseListener listener){
        // The payload is set only when non-empty; the caller's listener goes straight to the
        // library, and an exception instead gives it a built ERROR result.
        Runnable acknowledgeRequest = new Runnable() {
            @Override
            public void run() {
                try{
                    AcknowledgePurchaseParams.Builder acknowledgeBuilder = AcknowledgePurchaseParams.newBuilder();
                    acknowledgeBuilder.setPurchaseToken(token);
                    if(!TextUtils.isEmpty(developerPayload)){
                        acknowledgeBuilder.setDeveloperPayload(developerPayload);
                    }
                    AcknowledgePurchaseParams acknowledgePurchaseParams = acknowledgeBuilder.build();
                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams,listener);
                }catch (Exception ex){
                    LogUtils.e(TAG,"acknowledgePurchaseAsync!!",ex);
                    BillingResult result = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ERROR).setDebugMessage("acknowledgePurchaseAsync exception").build();
                    listener.onAcknowledgePurchaseResponse(result);
                    return;
                }
            }
        };
        executeServiceRequest(acknowledgeRequest);
    }

    /**
     * consume a purchase
     */
    public void consumeAsync(final String token,final String developerPayload) {
        // If we've already scheduled to consume this token - no action is needed
        if (mTokensToBeConsumed == null) {
            // Deduplicates by token: calling consumeAsync("t1") twice before the first callback
            // adds "t1", then the second call finds it and returns, so only one consume is sent
            // and onConsumeFinished fires once for "t1".
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(token)) {
            LogUtils.i(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        mTokensToBeConsumed.add(token);

        // The token is removed before the listener is told, so a consume retried from inside
        // onConsumeFinished is not skipped.
        final ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                LogUtils.d(TAG,"consumeAsync:"+result.getDebugMessage());
                mTokensToBeConsumed.remove(purchaseToken);
                mBillingUpdatesListener.onConsumeFinished(purchaseToken,result.getResponseCode());
            }
        };

        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {
                try{
                    ConsumeParams.Builder consumeBuilder = ConsumeParams.newBuilder();
                    consumeBuilder.setPurchaseToken(token);
                    if(!TextUtils.isEmpty(developerPayload)){
                        consumeBuilder.setDeveloperPayload(developerPayload);
                    }
                    ConsumeParams consumeParams = consumeBuilder.build();
                    mBillingClient.consumeAsync(consumeParams,listener);
                }catch (Exception ex){
                    LogUtils.e(TAG,"consumeAsync!!",ex);
                    BillingResult result = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ERROR).setDebugMessage("consumeAsync exception").build();
                    // Uses the caller's token because no library token exists here; this also
                    // clears it from mTokensToBeConsumed.
                    listener.onConsumeResponse(result,token);
                    return;
                }
            }
        };
        executeServiceRequest(consumeRequest);
    }

    /**
     * Returns -1 until the first setup callback, then the code of the most recent setup, including
     * ones started by executeServiceRequest.
     */
    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    /**
     * Handle a callback that purchases were updated from the Billing library
     */
    private void handlePurchase(Purchase purchase) {
        // A purchase failing the check is logged and not added to mPurchases.
        if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
            LogUtils.i(TAG, "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            return;
        }
        LogUtils.d(TAG, "Got a verified purchase: " + purchase);
        mPurchases.add(purchase);
    }

    /**
     * Handle a result from querying of purchases and report an updated list to the listener
     */
    private void onQueryPurchasesFinished(Purchase.PurchasesResult result) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (mBillingClient == null || result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            LogUtils.w(TAG, "Billing client was null or result code (" + result.getResponseCode() + ") was bad - quitting");
            return;
        }

        LogUtils.d(TAG, "Query inventory was successful.");

        // Update the UI and purchases inventory with new list of purchases
        mPurchases.clear();
        LogUtils.d(TAG, "Purchases Size:"+result.getPurchasesList().size());
        onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), result.getPurchasesList());
    }

    public boolean areSubscriptionsSupported() {
        // Queries the client directly rather than through executeServiceRequest; returns true only
        // for an OK code.
        BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        int responseCode = billingResult.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            LogUtils.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Query purchases across various use cases and deliver the result in a formalized way through
     * a listener
     */
    public void queryPurchases(final QueryPurchasesListener listener) {
        // Runs the in-app query, then the subscription query, each in its own try, so an exception
        // or null result in one yields an empty list for it without stopping the other. Once this
        // body runs, the listener receives two non-null lists.
        final Runnable executeRunnable = new Runnable() {
            @Override
            public void run() {
                // The second elapsed-time log uses the same start, so it covers both queries
                // together.
                final long time = System.currentTimeMillis();
                Purchase.PurchasesResult purchasesResult = null;
                try{
                    purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                }catch (Exception ex){
                    LogUtils.e(TAG, "queryPurchases(INAPP)!", ex);
                }
                LogUtils.i(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - time) + "ms");
                List<Purchase> inPurchases = new ArrayList<>();
                if(purchasesResult!=null)
                    if(purchasesResult.getPurchasesList()!=null){
                    inPurchases.addAll(purchasesResult.getPurchasesList());
                }

                // Reset so a skipped or failed subscription query leaves the subs list empty
                // instead of reusing the in-app result.
                purchasesResult = null;
                try{
                    // The support check sits inside the try, so an exception there also gives an
                    // empty subs list.
                    if (!areSubscriptionsSupported()) {
                        // We didn't get subscription purchase data because subscriptions are not supported
                        // (according to the value of areSubscriptionsSupported()).
                    }else{
                        purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                        LogUtils.i(TAG, "Querying purchases and subscriptions elapsed time: " + (System.currentTimeMillis() - time) + "ms");
                        LogUtils.i(TAG, "Querying subscriptions result code: " + purchasesResult.getResponseCode());
                    }
                }catch (Exception ex){
                    LogUtils.e(TAG, "queryPurchases(SUBS)!", ex);
                }
                List<Purchase> subPurchases = new ArrayList<>();
                if(purchasesResult!=null)
                    if(purchasesResult.getPurchasesList()!=null){
                    subPurchases.addAll(purchasesResult.getPurchasesList());
                }
                listener.onQueryPurchasesFinished(inPurchases,subPurchases);
            }
        };

        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                // The body is handed to task.excuteForFrequently; its result listener does
                // nothing, so the outcome reaches the caller only through QueryPurchasesListener.
                task.excuteForFrequently(new IGGSDKTask.IGGSDKTaskRunnable<Object>() {
                    @Override
                    public Object run() throws Exception {
                        executeRunnable.run();
                        return null;
                    }

                },new IGGSDKTask.IGGSDKTaskResultListener<Object>() {
                    @Override
                    public void onResult(IGGException ex, Object obj) {
                    }
                });
            }
        };
        executeServiceRequest(queryRequest);
    }

    /**
     * A null runnable is skipped. The code is stored after the runnable runs, so inside
     * executeOnSuccess getBillingClientResponseCode still returns the previous value, for example
     * -1 during the constructor's first setup.
     */
    public void startServiceConnection(final Runnable executeOnSuccess,final Runnable executeOnFail) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                LogUtils.d(TAG, "Setup finished. Response message: " + billingResult.getDebugMessage());
                LogUtils.d(TAG, "Setup finished. Response code: " + responseCode);
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if(executeOnSuccess!=null)
                        executeOnSuccess.run();
                }else {
                    mIsServiceConnected = false;
                    if(executeOnFail!=null)
                        executeOnFail.run();
                }

                mBillingClientResponseCode = responseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {

                LogUtils.d(TAG,"onBillingServiceDisconnected");

                // Only clears the flag; no reconnect starts here, and the next
                // executeServiceRequest starts one.
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * When not connected, the request becomes the success callback and the fail callback is null,
     * so after a failed setup the request does not run and its listener is not called.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable,null);
        }
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     * <p>Note: It's strongly recommended to perform such check on your backend since hackers can
     * replace this method with "constant true" if they decompile/rebuild your app.
     * </p>
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        // Checks the signed data against the stored key; an IOException is logged and treated as
        // an invalid signature.
        try {
            return Security.verifyPurchase(mPaymentPublicKey, signedData, signature);
        } catch (IOException e) {
            LogUtils.e(TAG, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }
}
