package com.galnotra.sdk;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/** What BillingHelper tells of each billing step. */
public interface BillingUpdateListener {

    /** The billing client connected (success) or could not. */
    void onSetupFinished(PayStatus status);

    /** A purchase flow ended; BillingUpdateAdapter sorts it into success, cancel or failure. */
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases, List<SkuDetails> skuDetails);

    void onPurchasesSuccess(BillingResult billingResult, List<Purchase> purchases);

    void onPurchasesCancel(List<Purchase> purchases);

    void onPurchasesFailure(BillingResult billingResult, List<Purchase> purchases, List<SkuDetails> skuDetails);

    /** The purchases owned and not consumed: in-app ones and subscriptions. */
    void onPurchasesQueried(int responseCode, List<Purchase> purchases, List<Purchase> subscriptions);

    /** A purchase consumed, or a subscription acknowledged. */
    void onConsumeFinished(String purchaseToken, BillingResult billingResult);

    void onSkuDetailsResponse(List<SkuDetails> skuDetailsList);

    void onError(int responseCode, String debugMessage);
}
