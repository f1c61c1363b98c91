// Stand-in for Google Play Billing (com.android.billingclient.api, v3 API), served only as an AAR;
// see BillingClient.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
    List<String> mSkus = new ArrayList<>();
    String mType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams mParams = new SkuDetailsParams();

        public Builder setSkusList(List<String> skus) {
            mParams.mSkus = new ArrayList<>(skus);
            return this;
        }

        public Builder setType(String type) {
            mParams.mType = type;
            return this;
        }

        /**
         * Checks nothing, where the library's build throws if the type or the SKU list is unset.
         */
        public SkuDetailsParams build() {
            return mParams;
        }
    }
}
