/*
 * Looks up SkuDetails for subscription and consumable product ids through an IabHelper that is set
 * up on first use. compose guards against overlapping requests with isComposeing. It then either
 * starts helper setup, which calls querySkusAsync when it succeeds, or calls querySkusAsync
 * directly. Every path finishes in onPaymentCardsComposed, which passes the details, or null, to
 * the listener and clears the guard. Overlapping calls are only logged, and their listeners are
 * never invoked.
 */
package com.syvitia.sdk.payment.flow.client.google.iabhelper;

import android.content.Context;

import com.android.trivialdrives.util.IabHelper;
import com.android.trivialdrives.util.IabResult;
import com.android.trivialdrives.util.SkuDetails;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class IGGSkuDetailsQuerier {
    private static final String TAG = "IGGPaymentItemsComposer";
    private Context context = null;
    private IGGSDKConstant.PaymentType paymentType;
    private IabHelper iabHelper = null;
    private AtomicBoolean isInited = new AtomicBoolean(false);
    /**
     * This guard is held from compose until onPaymentCardsComposed. It is cleared only after the
     * listener returns.
     */
    private AtomicBoolean isComposeing = new AtomicBoolean(false);

    public IGGSkuDetailsQuerier(Context context, IGGSDKConstant.PaymentType paymentType) {
        this.context = context;
        this.paymentType = paymentType;
    }

    public void compose(final List<String> subscriptionItems, final List<String> consumableItems, final IGGPaymentCardsComposedListener listener) {

        if (isComposeing.compareAndSet(false, true)) {
            // After one successful setup the same helper is reused for every later compose until
            // destroy.
            if (isInited.get()) {
                querySkusAsync(subscriptionItems, consumableItems, listener);
            } else {
                initIabHelper(subscriptionItems, consumableItems, listener);
            }
        } else {
            LogUtils.w(TAG, "Repet compose");
        }

    }

    private void initIabHelper(final List<String> subscriptionItems, final List<String> consumableItems, final IGGPaymentCardsComposedListener listener) {
        try {
            iabHelper = IGGIabHelperFactory.create(context, paymentType);

            IabHelper.OnIabSetupFinishedListener onIabSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {

                @Override
                public void onIabSetupFinished(IabResult ggResult) {
                    if (ggResult != null && ggResult.isSuccess()) {
                        isInited.set(true);
                        querySkusAsync(subscriptionItems, consumableItems, listener);
                    } else {
                        LogUtils.i(TAG, "init IabHelper fail and retry for next request. ");
                        iabHelper.disposeWhenFinished();
                        // Setup failure reports null details with noneException. isInited stays
                        // false, so the next compose retries setup with a fresh helper.
                        onPaymentCardsComposed(IGGException.noneException(), listener, null);
                    }
                }
            };

            iabHelper.startSetup(onIabSetupFinishedListener);

            return;
        } catch (Exception e) {
            LogUtils.e(TAG, "initIabHelper!", e);
        }
        onPaymentCardsComposed(IGGException.noneException(), listener, null);
    }

    private void querySkusAsync(final List<String> subscriptionItems, List<String> consumableItems, final IGGPaymentCardsComposedListener listener) {
        // Subscription ids go in as the additional list and consumable ids as the main list.
        // Copying into new lists turns a null argument into an empty list and keeps later edits to
        // the caller's lists out of the request.
        List<String> additionalSkuList = new ArrayList<String>();
        List<String> skuList = new ArrayList<String>();
        if (subscriptionItems != null) {
            additionalSkuList.addAll(subscriptionItems);
        }
        if (consumableItems != null) {
            skuList.addAll(consumableItems);
        }

        try {
            iabHelper.getSkuDetails(skuList, additionalSkuList, new IabHelper.QuerySkuDetailsFinishedListener() {
                @Override
                public void onQuerySkuDetailsFinished(IabResult ggResult, final List<SkuDetails> skuDetails) {
                    // ggResult is not checked here. Whatever skuDetails the helper supplies,
                    // including on a failed query, reaches the listener unchanged, with
                    // noneException.
                    onPaymentCardsComposed(IGGException.noneException(), listener, skuDetails);
                }
            });
            // Returning here skips the fallback below, so null details are reported there only
            // when getSkuDetails threw.
            return;
        } catch (Exception e) {
            LogUtils.e(TAG, "getSkuDetails!", e);
        }
        onPaymentCardsComposed(IGGException.noneException(), listener, null);
    }

    private void onPaymentCardsComposed(IGGException e, final IGGPaymentCardsComposedListener listener, final List<SkuDetails> skuDetails) {
        if (listener != null) {
            listener.onPaymentCardsComposed(e, skuDetails);
        }
        // The guard is cleared after the listener call, so a compose issued from inside
        // onPaymentCardsComposed is rejected as a repeat.
        isComposeing.compareAndSet(true, false);
    }

    /**
     * This disposes the helper but does not reset isInited. A later compose therefore goes
     * straight to querySkusAsync with the disposed helper.
     */
    public void destroy() {
        if (iabHelper != null) {
            iabHelper.disposeWhenFinished();
        }
    }

    public interface IGGPaymentCardsComposedListener {

        void onPaymentCardsComposed(IGGException e, List<SkuDetails> skuDetails);
    }


}
