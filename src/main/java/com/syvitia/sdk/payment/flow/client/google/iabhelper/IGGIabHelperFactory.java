/*
 * Creates an IabHelper for the given context, passing it the payment key held by the shared
 * IGGSDKFundamental instance; each call builds a new helper.
 */
package com.syvitia.sdk.payment.flow.client.google.iabhelper;

import android.content.Context;

import com.android.trivialdrives.util.IabHelper;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;

/**
 * Builds the in-app billing v3 helper of a store, checking purchases with the app's payment key.
 */
public class IGGIabHelperFactory {

    public static IabHelper create(Context context, IGGSDKConstant.PaymentType paymentType) {
        return new IabHelper(context, IGGSDKFundamental.sharedInstance().getPaymentKey());
    }
}
