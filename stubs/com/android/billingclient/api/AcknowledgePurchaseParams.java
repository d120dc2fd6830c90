/* Stand-in for Google Play Billing Library's AcknowledgePurchaseParams (the library is not served here). */
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    String purchaseToken;
    String developerPayload;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            params.developerPayload = developerPayload;
            return this;
        }

        /**
         * No token check here; Play Billing's build() throws IllegalArgumentException without one.
         */
        public AcknowledgePurchaseParams build() {
            return params;
        }
    }
}
