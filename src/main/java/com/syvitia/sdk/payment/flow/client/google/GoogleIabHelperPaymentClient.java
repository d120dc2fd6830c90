/*
 * Adapts an IabHelper-based billing setup to the IIGGPaymentClient interface. init builds the
 * helper through a factory and starts setup, and the setup callback records the outcome in
 * initState before reporting to the stored initialize listener. purchaseFlow launches a purchase
 * or subscription flow. Its result arrives through onActivityResult and handleActivityResult, then
 * onIabPurchaseFinished, which converts the Purchase, notifies the stored purchase listener and
 * sets purchaseState back to idle. Purchase queries, SKU queries and consumption go to querier and
 * consumer objects created on first use, and destroy releases the helper and each of these.
 */
package com.syvitia.sdk.payment.flow.client.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.trivialdrives.util.IabBroadcastReceiver;
import com.android.trivialdrives.util.IabHelper;
import com.android.trivialdrives.util.IabResult;
import com.android.trivialdrives.util.Purchase;
import com.android.trivialdrives.util.SkuDetails;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentClientSkuDetails;
import com.syvitia.sdk.payment.flow.client.IIGGPaymentClient;
import com.syvitia.sdk.payment.flow.client.google.iabhelper.IGGIabHelperFactory;
import com.syvitia.sdk.payment.flow.client.google.iabhelper.IGGPurchaseConsumer;
import com.syvitia.sdk.payment.flow.client.google.iabhelper.IGGPurchasesQuerier;
import com.syvitia.sdk.payment.flow.client.google.iabhelper.IGGSkuDetailsQuerier;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientAcknowledgePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientConsumePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientInitializeListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientPurchasedListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQueryPurchasesListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQuerySkuDetailsResponseListener;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class GoogleIabHelperPaymentClient implements IIGGPaymentClient, IabHelper.OnIabSetupFinishedListener, IabHelper.OnIabPurchaseFinishedListener {
    private static final String TAG = "GIHPaymentClient";
    /**
     * Request code passed to every launch call. IabHelper checks it in handleActivityResult, so
     * onActivityResult must forward results carrying this code for the purchase callback to fire.
     */
    private static final int PURCHASE_QUEST_CODE = 53714;

    private IabHelper iabHelper = null;

    private Activity activity;
    private IGGSDKConstant.PaymentType paymentType;

    private IGGSkuDetailsQuerier skuDetailsQuerier;
    private IGGPurchasesQuerier purchasesQuerier;
    private IGGPurchaseConsumer purchaseConsumer;

    private IGGPaymentClientInitializeListener paymentClientInitializeListener;
    private IGGPaymentClientPurchasedListener purchasedListener;

    /**
     * Values as used here: 1 before init, 2 while setup runs, 3 after setup succeeds and -1 after
     * it fails.
     */
    private int initState = 1;
    /**
     * 5 means idle and 4 means a flow is outstanding. -2 is set when a launch throws, but
     * onPurchasesUpdated sets it back to 5 at once.
     */
    private int purchaseState = 5;

    private IabBroadcastReceiver iabBroadcastReceiver;

    public GoogleIabHelperPaymentClient(Activity activity, IGGSDKConstant.PaymentType paymentType) {
        this.activity = activity;
        this.paymentType = paymentType;
    }

    @Override
    public synchronized void init(IGGPaymentClientInitializeListener listener) {
        // Only the running and succeeded states are refused, so init can be called again after a
        // failed setup (-1).
        if (initState == 3 || initState == 2) {
            LogUtils.w(TAG, "Developer Error!");
            return;
        }
        initState = 2;
        paymentClientInitializeListener = listener;
        try {
            iabHelper = IGGIabHelperFactory.create(activity, paymentType);
            iabHelper.startSetup(this);
        } catch (Exception e) {
            LogUtils.e(TAG, "init error!", e);
            initState = -1;
            // When the factory or startSetup throws, the listener is called synchronously from
            // init while the lock is still held.
            onInitialized(exceptionForSetupIabHelper());
        }
    }

    /**
     * IabHelper calls this after startSetup. It is not synchronized, yet it writes initState.
     */
    @Override
    public void onIabSetupFinished(IabResult result) {
        if (result.isSuccess()) {
            initState = 3;
            onInitialized(IGGException.noneException());
        } else {
            LogUtils.e(TAG, "onIabSetupFinished error!" + result.toString());
            LogUtils.e(TAG, "onIabSetupFinished error!" + result.getMessage());
            initState = -1;
            onInitialized(exceptionForSetupIabHelper());
        }
    }

    /**
     * Builds the setup failure from the codes "120303" and "10", plus the ordinal of IAB_SETUP as
     * the third argument.
     */
    private IGGException exceptionForSetupIabHelper() {
        return IGGExceptionUtils.instantiatedIGGException(
                "120303",
                "10",
                IGGPayment.IGGPurchaseFailureType.IAB_SETUP.ordinal());
    }

    /**
     * The listener may be null, and then the result is dropped.
     */
    private void onInitialized(IGGException e) {
        if (paymentClientInitializeListener != null)
            paymentClientInitializeListener.onInitialized(e);
    }

    @Override
    public void purchaseFlow(String productId, String productType, String roleId, String orderId, IGGPaymentClientPurchasedListener orderListener) {
        synchronized (this) {
            // A second call while a flow is outstanding is rejected with "-2" and leaves
            // purchasedListener untouched, so the first caller still receives its own result.
            if (purchaseState == 4) {
                orderListener.onPurchased(IGGException.exception("-2"), null);
                return;
            }
            purchaseState = 4;

            purchasedListener = orderListener;
            try {
                Bundle extParams = new Bundle();
                // The role id is sent in the extra params under the key "accountId".
                extParams.putString("accountId", roleId);

                // Only a productType exactly equal to "subs" takes the subscription flow. Any
                // other value, including null (TextUtils.equals accepts null), takes the in-app
                // flow.
                if (TextUtils.equals("subs", productType)) {
                    iabHelper.launchSubscriptionPurchaseFlow(activity, productId, PURCHASE_QUEST_CODE, GoogleIabHelperPaymentClient.this, orderId, extParams);
                } else {
                    iabHelper.launchPurchaseFlow(activity, productId, PURCHASE_QUEST_CODE, GoogleIabHelperPaymentClient.this, orderId, extParams);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "purchaseFlow", e);
                purchaseState = -2;
                // A failed launch reports "120306"/"10" with a null list to the listener just
                // stored, and this resets purchaseState to 5.
                onPurchasesUpdated(IGGExceptionUtils.instantiatedIGGException("120306", "10"), null);
            }
        }
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        // On success the single purchase is wrapped in a one-element list. If its conversion
        // throws, the listener gets an empty list alongside a no-error result.
        if (result.isSuccess()) {
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            onPurchasesUpdated(IGGException.noneException(), convertPurchases(purchases));
        } else {
            // A user cancel maps to "-3" and any other failure maps to "-1", both with a null
            // list.
            if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
                onPurchasesUpdated(IGGException.exception("-3"), null);
            } else {
                onPurchasesUpdated(IGGException.exception("-1"), null);
            }
        }
    }

    /**
     * The listener runs before the reset to 5, so a purchaseFlow started from inside the callback
     * on the same thread still sees state 4 and gets "-2". purchasedListener is not cleared
     * afterwards.
     */
    private void onPurchasesUpdated(IGGException e, List<IGGPaymentClientPurchase> purchases) {
        if (purchasedListener != null)
            purchasedListener.onPurchased(e, purchases);

        purchaseState = 5;
    }

    @Override
    public synchronized void queryPurchases(final IGGPaymentClientQueryPurchasesListener listener) {
        // Created on first use inside the synchronized method, then reused by later queries.
        if (purchasesQuerier == null) {
            purchasesQuerier = new IGGPurchasesQuerier(activity, paymentType);
        }

        purchasesQuerier.query(new IGGPurchasesQuerier.IGGQueryTransactionListener() {
            @Override
            public void onQueriedFinish(IGGException e, List<Purchase> purchases) {
                // The querier reports a failure only as a null list, which reaches the listener as
                // null with an error.
                listener.onQueryPurchasesFinished(purchases == null ? IGGException.exception("-1") : IGGException.noneException(), convertPurchases(purchases));
            }
        });
    }

    @Override
    public void acknowledgePurchase(IGGPaymentClientPurchase purchase, String payload, IGGPaymentClientAcknowledgePurchaseListener listener) {
        // Success is reported immediately without any billing call, and the purchase and payload
        // are not read.
        listener.onAcknowledgeFinished(IGGException.noneException());
    }

    /**
     * A null input stays null. Any element whose conversion throws is logged and dropped, so two
     * purchases with one bad entry yield a one-element list.
     */
    private List<IGGPaymentClientPurchase> convertPurchases(List<Purchase> purchases) {
        if (purchases == null) return null;

        List<IGGPaymentClientPurchase> result = new ArrayList<>();
        for (Purchase purchase : purchases) {
            try {
                result.add(new IGGPaymentClientPurchase(purchase));
            } catch (Exception e) {
                LogUtils.e(TAG, "Convert Purchases", e);
            }
        }
        return result;
    }

    @Override
    public synchronized void consume(IGGPaymentClientPurchase purchase, String payload, final IGGPaymentClientConsumePurchaseListener listener) {
        // Created on first use and reused afterwards. destroy releases it only if it exists.
        if (purchaseConsumer == null) {
            purchaseConsumer = new IGGPurchaseConsumer(activity, paymentType);
        }
        Purchase iabPurchase = purchase.createIabHelperPurchase();
        // When the purchase cannot be rebuilt as an IabHelper Purchase, nothing is consumed and
        // the listener gets "120308"/"20" with the original purchase.
        if (iabPurchase == null) {
            listener.onConsumeFinished(
                    IGGExceptionUtils.instantiatedIGGException("120308", "20"),
                    purchase);
            return;
        }
        purchaseConsumer.consume(iabPurchase, new IGGPurchaseConsumer.IGGConsumePurchaseListener() {
            @Override
            public void onConsumeFinished(Purchase consumedPurchase, boolean result) {
                // Both outcomes wrap consumedPurchase. Unlike convertPurchases, this constructor
                // is not inside a try, so an exception it throws reaches the querier's callback
                // path.
                if (result) {
                    listener.onConsumeFinished(
                            IGGException.noneException(),
                            new IGGPaymentClientPurchase(consumedPurchase));
                } else {
                    listener.onConsumeFinished(
                            IGGException.exception("-1"),
                            new IGGPaymentClientPurchase(consumedPurchase));
                }
            }
        });
    }

    @Override
    public synchronized void querySkuDetails(List<String> inAppSkus, List<String> subsSkus, final IGGPaymentClientQuerySkuDetailsResponseListener listener) {
        // Created on first use inside the synchronized method, like the other helpers.
        if (skuDetailsQuerier == null) {
            skuDetailsQuerier = new IGGSkuDetailsQuerier(activity, paymentType);
        }
        // The querier takes subsSkus first and inAppSkus second.
        skuDetailsQuerier.compose(subsSkus, inAppSkus, new IGGSkuDetailsQuerier.IGGPaymentCardsComposedListener() {
            @Override
            public void onPaymentCardsComposed(IGGException e, List<SkuDetails> skuDetails) {
                // The querier reports a failure only as a null list, which reaches the listener as
                // an empty list with an error.
                listener.onSkuDetailsResponse(skuDetails == null ? IGGException.exception("-1") : IGGException.noneException(), convertSkuDetails(skuDetails));
            }
        });
    }

    /**
     * A null input gives an empty list rather than null, unlike convertPurchases. Elements that
     * fail to convert are logged and skipped.
     */
    private List<IGGPaymentClientSkuDetails> convertSkuDetails(List<SkuDetails> details) {
        List<IGGPaymentClientSkuDetails> result = new ArrayList<>();

        if (details == null) return result;

        for (SkuDetails detail : details) {
            try {
                result.add(new IGGPaymentClientSkuDetails(detail));
            } catch (Exception e) {
                LogUtils.e(TAG, "Convert SkuDetails", e);
            }
        }
        return result;
    }

    @Override
    public void destroy() {
        // Every member is checked for null because each is created only on demand.
        // disposeWhenFinished lets an IabHelper operation already in progress finish before
        // disposal.
        if (iabHelper != null) {
            iabHelper.disposeWhenFinished();
        }
        if (purchasesQuerier != null) {
            purchasesQuerier.destroy();
        }
        if (purchaseConsumer != null)
            purchaseConsumer.destroy();

        if (skuDetailsQuerier != null)
            skuDetailsQuerier.destroy();

        // Runs last, after all billing helpers have been released.
        unregisterIabBroadcastReceiver();
    }

    private void unregisterIabBroadcastReceiver() {
        // Any exception from unregistering is logged and swallowed, so destroy always completes.
        try {
            if (iabBroadcastReceiver != null) {
                IGGSDKFundamental.sharedInstance().getApplication().unregisterReceiver(iabBroadcastReceiver);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "unregisterIabBroadcastReceiver!", e);
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Before init there is no helper, so the result is reported as not handled and the caller
        // can pass it on elsewhere.
        if (iabHelper == null) return false;
        // Returns true only when the helper recognises the request code and consumes the result.
        return iabHelper.handleActivityResult(requestCode, resultCode, data);
    }
}
