// Stand-in for Google Play Billing (com.android.billingclient.api, v3 API), served only as an AAR;
// see BillingClient.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    String mPurchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final AcknowledgePurchaseParams mParams = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) {
            mParams.mPurchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return mParams;
        }
    }
}
