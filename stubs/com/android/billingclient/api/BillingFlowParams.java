/* Stand-in for Google Play Billing Library's BillingFlowParams (the library is not served here). */
package com.android.billingclient.api;

import java.util.ArrayList;

public class BillingFlowParams {
    String accountId;
    SkuDetails skuDetails;
    ArrayList<String> oldSkus;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setAccountId(String accountId) {
            params.accountId = accountId;
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public Builder setOldSkus(ArrayList<String> oldSkus) {
            params.oldSkus = oldSkus;
            return this;
        }

        /**
         * Unlike the Billing Library, which throws IllegalArgumentException without SkuDetails,
         * this build() checks nothing.
         */
        public BillingFlowParams build() {
            return params;
        }
    }
}
