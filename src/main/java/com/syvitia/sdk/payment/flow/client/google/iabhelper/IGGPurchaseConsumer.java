/*
 * Consumes one Google purchase at a time through an IabHelper that is built lazily, and reports a
 * success flag to a listener. consume claims the isConsuming flag. It then either consumes
 * directly or first runs helper setup, whose callback leads into consumeAsync. Every outcome,
 * including setup failure and thrown exceptions, ends in consumeFinished, which calls the listener
 * and releases the flag. A call made while another is in progress is only logged, and its listener
 * is never called.
 */
package com.syvitia.sdk.payment.flow.client.google.iabhelper;

import android.content.Context;

import com.android.trivialdrives.util.IabHelper;
import com.android.trivialdrives.util.IabResult;
import com.android.trivialdrives.util.Purchase;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.util.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class IGGPurchaseConsumer {
    private static final String TAG = "PurchaseConsumer";
    private Context context = null;
    private IGGSDKConstant.PaymentType paymentType;
    private IabHelper iabHelper = null;
    /**
     * Set only after a successful setup. It stays false after a failed setup, so the next consume
     * builds a fresh helper through the factory.
     */
    private AtomicBoolean isInited = new AtomicBoolean(false);
    private AtomicBoolean isConsuming = new AtomicBoolean(false);

    public IGGPurchaseConsumer(Context context, IGGSDKConstant.PaymentType paymentType) {
        this.context = context;
        this.paymentType = paymentType;
    }

    public void consume(final Purchase ggPurchase, final IGGConsumePurchaseListener listener) {

        if (isConsuming.compareAndSet(false, true)) {
            if (isInited.get()) {
                consumeAsync(ggPurchase, listener);
            } else {
                initIabHelper(ggPurchase, listener);
            }
        } else {
            LogUtils.w(TAG, "Repet consume");
        }

    }

    private void consumeAsync(final Purchase ggPurchase, final IGGConsumePurchaseListener listener) {
        try {
            // A null purchase is reported as a failure without calling the helper at all.
            if (ggPurchase != null) {
                iabHelper.consumeAsync(ggPurchase, new IabHelper.OnConsumeFinishedListener() {

                    @Override
                    public void onConsumeFinished(Purchase ggPurchase, IabResult ggResult) {
                        consumeFinished(ggPurchase, ggResult != null && ggResult.isSuccess(), listener);
                    }
                });
            } else {
                consumeFinished(ggPurchase, false, listener);
            }

            // Returning here skips the fallback report below, so that report runs only when the
            // helper call threw.
            return;
        } catch (Exception e) {
            LogUtils.e(TAG, "consumeAsync!", e);
        }
        consumeFinished(ggPurchase, false, listener);
    }

    private void initIabHelper(final Purchase ggPurchase, final IGGConsumePurchaseListener listener) {
        try {
            iabHelper = IGGIabHelperFactory.create(context, paymentType);

            IabHelper.OnIabSetupFinishedListener onIabSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {

                @Override
                public void onIabSetupFinished(IabResult ggResult) {
                    if (ggResult != null && ggResult.isSuccess()) {
                        isInited.set(true);
                        consumeAsync(ggPurchase, listener);
                    } else {
                        LogUtils.i(TAG, "init IabHelper fail and retry for next request. ");
                        // The failed helper is disposed, but iabHelper keeps pointing at it until
                        // the next consume replaces it in initIabHelper.
                        iabHelper.disposeWhenFinished();
                        consumeFinished(ggPurchase, false, listener);
                    }
                }
            };

            iabHelper.startSetup(onIabSetupFinishedListener);

            return;
        } catch (Exception e) {
            LogUtils.e(TAG, "initIabHelper!", e);
        }
        consumeFinished(ggPurchase, false, listener);
    }

    private void consumeFinished(final Purchase ggPurchase, boolean isSuccess, final IGGConsumePurchaseListener listener) {
        if (listener != null) {
            listener.onConsumeFinished(ggPurchase, isSuccess);
        }

        // The flag is released only after the listener returns, so a consume started from inside
        // the listener callback is rejected as a repeat.
        isConsuming.compareAndSet(true, false);
    }

    public void destroy() {
        if (iabHelper != null) {
            iabHelper.disposeWhenFinished();
        }
    }

    public interface IGGConsumePurchaseListener {
        void onConsumeFinished(Purchase ggPurchase, boolean isSuccess);
    }


}
