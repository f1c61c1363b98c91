/*
 * Handles the purchase query started by RefreshTask. On response code 0 it merges the in-app
 * purchases and subscriptions and appends the subscriptions for checkSubscriptionSku. It then adds
 * each purchase to the manager's unhandled map, except a subscription already in the stored record
 * while that record is fresh. When asked to, it then starts or wakes ResumeWorker.
 */
package com.galnotra.sdk.base.strategy.pay.google;

import com.android.billingclient.api.Purchase;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.BillingUpdateAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class RefreshCallback extends BillingUpdateAdapter {
    public final GooglePayManager.RefreshTask refreshTask;

    public RefreshCallback(GooglePayManager.RefreshTask refreshTask) {
        this.refreshTask = refreshTask;
    }

    @Override
    public void onPurchasesQueried(int responseCode, List<Purchase> purchases, List<Purchase> subscriptions) {
        // Any nonzero code is ignored, leaving the map as it was.
        if (responseCode == 0) {
            if (subscriptions != null && !subscriptions.isEmpty()) {
                LLog.e("GooglePayManager", "refreshUnHandledPurchase >>> subsList  " + subscriptions.size());
                GooglePayManager.getSubscriptionPurchases().addAll(subscriptions);
            }
            List<Purchase> dispatchList = purchases;

            if (dispatchList == null || dispatchList.isEmpty()) {
                // A new list is made so subscriptions can still be added when the query gave no
                // in-app purchases.
                dispatchList = new ArrayList<>();
                LLog.d("GooglePayManager", "refreshUnHandledPurchase >>> google api purchaseList isnull new Purchase ArrayList");
            }

            if (subscriptions != null && !subscriptions.isEmpty()) {
                dispatchList.addAll(subscriptions);
                LLog.d("GooglePayManager", "refreshUnHandledPurchase >>> google api subsList is not null");
            }

            if (dispatchList != null && !dispatchList.isEmpty()) {
                Set<String> recorded = GooglePayManager.getRecordedOrderIds();
                boolean forceRefresh = GooglePayManager.shouldRefreshRecords();
                for (Purchase p : dispatchList) {
                    if (p == null) {
                        continue;
                    }
                    // Example: a recorded subscription order is skipped only while the record is
                    // under 24 hours old; after that it is queued again.
                    boolean shouldSkip = GooglePayManager.isSubscription(p) && !forceRefresh
                            && recorded.contains(p.getOrderId());
                    if (!shouldSkip) {
                        refreshTask.manager.addUnHandledPurchase(p);
                        LLog.d("GooglePayManager", "refreshUnHandledPurchase >>> 缓存本地定时消费  end >>> " + p.toString());
                    } else {
                        LLog.d("GooglePayManager", "should not HandleSubscriptions >>> ");
                    }
                }
                // The worker is started or woken only when the query returned at least one
                // purchase.
                if (refreshTask.signalWaiters) {
                    refreshTask.manager.startResumeWorker();
                    refreshTask.manager.signalConsumeWaiters();
                }
            } else {
                LLog.re("GooglePayManager", "refreshUnHandledPurchase >>> purchasesList is null ,refreshUnHandledPurchase is return");
                return;
            }
        }
    }
}
