/*
 * Fetches all owned purchases through an IabHelper that is built lazily, one query at a time.
 * query claims isQuering, then runs helper setup on first use or goes straight to queryAsync.
 * Every path, whether success, failed setup, failed query or thrown exception, ends in
 * queryFinished, which hands the listener a list that may be null and then frees the flag. A query
 * issued while one is running is only logged, and its listener gets no callback.
 */
package com.syvitia.sdk.payment.flow.client.google.iabhelper;

import android.content.Context;

import com.android.trivialdrives.util.IabHelper;
import com.android.trivialdrives.util.IabResult;
import com.android.trivialdrives.util.Inventory;
import com.android.trivialdrives.util.Purchase;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.util.LogUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class IGGPurchasesQuerier {
    private static final String TAG = "InventoryQuerier";
    private Context context = null;
    private IGGSDKConstant.PaymentType paymentType;
    private IabHelper iabHelper = null;
    /**
     * This becomes true once setup succeeds. A failed setup leaves it false, so the next query
     * creates a new helper.
     */
    private AtomicBoolean isInited = new AtomicBoolean(false);
    private AtomicBoolean isQuering = new AtomicBoolean(false);

    public IGGPurchasesQuerier(Context context, IGGSDKConstant.PaymentType paymentType) {
        this.context = context;
        this.paymentType = paymentType;
    }

    public void query(final IGGQueryTransactionListener listener) {

        if (isQuering.compareAndSet(false, true)) {
            if (isInited.get()) {
                queryAsync(listener);
            } else {
                initIabHelper(listener);
            }
        } else {
            LogUtils.w(TAG, "Repet query");
        }

    }

    private void queryAsync(final IGGQueryTransactionListener listener) {
        try {
            iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult ggResult, Inventory inventory) {
                    List<Purchase> result = null;
                    if (ggResult != null && ggResult.isSuccess()) {
                        // Only a successful result reads the inventory. Otherwise the list stays
                        // null, which is the signal callers get for failure.
                        result = inventory.getAllPurchases();
                    }

                    queryFinished(result, listener);
                }
            });
            // Returning here skips the fallback below, so a null result is reported there only
            // after an exception.
            return;
        } catch (Exception e) {
            LogUtils.e(TAG, "queryAsync!", e);
        }
        queryFinished(null, listener);
    }

    private void initIabHelper(final IGGQueryTransactionListener listener) {
        try {
            iabHelper = IGGIabHelperFactory.create(context, paymentType);

            IabHelper.OnIabSetupFinishedListener onIabSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult ggResult) {
                    if (ggResult != null && ggResult.isSuccess()) {
                        isInited.set(true);
                        queryAsync(listener);
                    } else {
                        LogUtils.i(TAG, "init IabHelper fail and retry for next request. ");
                        // Disposing the failed helper here means the next query's setup runs on a
                        // newly created instance.
                        iabHelper.disposeWhenFinished();
                        queryFinished(null, listener);
                    }
                }
            };

            iabHelper.startSetup(onIabSetupFinishedListener);

            return;
        } catch (Exception e) {
            LogUtils.e(TAG, "initIabHelper!", e);
        }
        queryFinished(null, listener);
    }

    private void queryFinished(final List<Purchase> transactionList, final IGGQueryTransactionListener listener) {
        if (listener != null) {
            // Every call site reaches this with noneException, even on failure, so a null list is
            // the only failure signal the listener receives.
            IGGException e = IGGException.noneException();
            listener.onQueriedFinish(e, transactionList);
        }

        // The flag is freed after the listener runs, so a query started inside onQueriedFinish is
        // refused as a repeat.
        isQuering.compareAndSet(true, false);
    }

    public void destroy() {
        if (iabHelper != null) {
            iabHelper.disposeWhenFinished();
        }
    }

    public interface IGGQueryTransactionListener {
        void onQueriedFinish(IGGException e, List<Purchase> transactionList);
    }


}
