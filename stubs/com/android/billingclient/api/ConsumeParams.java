/* Stand-in for Google Play Billing Library's ConsumeParams (the library is not served here). */
package com.android.billingclient.api;

public class ConsumeParams {
    String purchaseToken;
    String developerPayload;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final ConsumeParams params = new ConsumeParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            params.developerPayload = developerPayload;
            return this;
        }

        /**
         * Builds even with no purchase token set, while the library's builder throws then.
         */
        public ConsumeParams build() {
            return params;
        }
    }
}
