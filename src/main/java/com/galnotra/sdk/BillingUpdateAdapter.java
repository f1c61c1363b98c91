/*
 * Subclasses, such as the one launchPurchaseFlow uses for its product lookup, override only the
 * callbacks they need and leave the rest as no-ops.
 */
package com.galnotra.sdk;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * A BillingUpdateListener that does nothing, except that a purchase flow's end goes on as
 * onPurchasesSuccess (response OK), onPurchasesCancel (the user cancelled) or onPurchasesFailure.
 */
public class BillingUpdateAdapter implements BillingUpdateListener {

    @Override
    public void onSetupFinished(PayStatus status) {
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases, List<SkuDetails> skuDetails) {
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                // An OK with no purchase list gets an empty list, so success handlers can iterate
                // it without a null check; cancel and failure get the list as it came, possibly
                // null.
                onPurchasesSuccess(billingResult, purchases != null ? purchases : new ArrayList<Purchase>());
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                onPurchasesCancel(purchases);
                break;
            // Every other code, including the ITEM_UNAVAILABLE that BillingHelper builds for an
            // unknown product, goes here together with the product list.
            default:
                onPurchasesFailure(billingResult, purchases, skuDetails);
                break;
        }
    }

    @Override
    public void onPurchasesSuccess(BillingResult billingResult, List<Purchase> purchases) {
    }

    @Override
    public void onPurchasesCancel(List<Purchase> purchases) {
    }

    @Override
    public void onPurchasesFailure(BillingResult billingResult, List<Purchase> purchases, List<SkuDetails> skuDetails) {
    }

    @Override
    public void onPurchasesQueried(int responseCode, List<Purchase> purchases, List<Purchase> subscriptions) {
    }

    @Override
    public void onConsumeFinished(String purchaseToken, BillingResult billingResult) {
    }

    @Override
    public void onSkuDetailsResponse(List<SkuDetails> skuDetailsList) {
    }

    @Override
    public void onError(int responseCode, String debugMessage) {
    }
}
