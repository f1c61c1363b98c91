// Stand-in for Google Play Billing (com.android.billingclient.api, v3 API), served only as an AAR;
// see BillingClient.
package com.android.billingclient.api;

public class BillingFlowParams {
    SkuDetails mSkuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams mParams = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            mParams.mSkuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return mParams;
        }
    }
}
