// Stand-in for Google Play Billing (com.android.billingclient.api, v3 API), served only as an AAR;
// see BillingClient.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
