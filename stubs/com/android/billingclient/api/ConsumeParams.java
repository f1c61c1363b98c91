// Stand-in for Google Play Billing (com.android.billingclient.api, v3 API), served only as an AAR;
// see BillingClient.
package com.android.billingclient.api;

public class ConsumeParams {
    String mPurchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final ConsumeParams mParams = new ConsumeParams();

        public Builder setPurchaseToken(String purchaseToken) {
            mParams.mPurchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            return mParams;
        }
    }
}
