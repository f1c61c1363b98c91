// Stand-in for Google Play Billing (com.android.billingclient.api, v3 API), served only as an AAR;
// see BillingClient.
package com.android.billingclient.api;

public class BillingResult {
    private int mResponseCode;
    private String mDebugMessage = "";

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getDebugMessage() {
        return mDebugMessage;
    }

    @Override
    public String toString() {
        return "Response Code: " + mResponseCode + ", Debug Message: " + mDebugMessage;
    }

    public static class Builder {
        private final BillingResult mResult = new BillingResult();

        public Builder setResponseCode(int responseCode) {
            mResult.mResponseCode = responseCode;
            return this;
        }

        public Builder setDebugMessage(String debugMessage) {
            mResult.mDebugMessage = debugMessage;
            return this;
        }

        /**
         * Returns the one shared object, so setters called after build change it; the library's
         * build makes a new result each time.
         */
        public BillingResult build() {
            return mResult;
        }
    }
}
