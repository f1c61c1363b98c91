/*
 * Last step before the network call. When a purchase's sku details arrive, it adds amount and
 * currency to the request params, records subscriptions and adds the Android id. It then notifies
 * the listener and posts PurchaseRequestTask on the network handler. A query error reports its
 * code to the listener with shouldConsume false, and nothing is sent.
 */
package com.galnotra.sdk.base.strategy.pay.google;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.SdkManager;
import com.galnotra.sdk.PurchaseResultListener;
import com.galnotra.sdk.BillingUpdateAdapter;

import java.util.List;
import java.util.Map;

public class SkuDetailsCallback extends BillingUpdateAdapter {
    public final GooglePayManager manager;
    public final Map params;
    public final Purchase purchase;
    public final PurchaseResultListener listener;

    public SkuDetailsCallback(GooglePayManager manager, Map params, Purchase purchase, PurchaseResultListener listener) {
        this.manager = manager;
        this.params = params;
        this.purchase = purchase;
        this.listener = listener;
    }

    @Override
    public void onError(int responseCode, String debugMessage) {
        super.onError(responseCode, debugMessage);
        if (this.listener != null) {
            this.listener.onResult(this.purchase, this.params, null, false, responseCode, null);
        }
    }

    @Override
    public void onSkuDetailsResponse(List<SkuDetails> skuDetailsList) {
        if (skuDetailsList != null) {
            for (SkuDetails skuDetails : skuDetailsList) {
                String priceMicro = String.valueOf(skuDetails.getPriceAmountMicros());
                String currency = skuDetails.getPriceCurrencyCode();
                if (!TextUtils.isEmpty(priceMicro) && !TextUtils.isEmpty(currency)) {
                    // Dividing micros by 10,000 gives hundredths of the currency unit, so
                    // 4,990,000 micros becomes "499".
                    String amount = String.valueOf(Long.parseLong(priceMicro) / 10000);
                    this.params.put("amount", amount);
                    this.params.put("currency", currency);
                }
                // Any type other than "inapp" records the purchase, and saveRecords keeps it only
                // if checkSubscriptionSku also reports a subscription.
                if (!"inapp".equals(skuDetails.getType())) {
                    LLog.d("GooglePayManager", "skuDetails >>> " + skuDetails.getType());
                    new GooglePayManager.SubscriptionRecorder().addIfSubscription(this.purchase).saveRecords();
                }
            }
        }
        String deviceId = DeviceUtils.getAndroidId(SdkManager.getInstance().getContext());
        if (!TextUtils.isEmpty(deviceId)) {
            this.params.put("device_id2", deviceId);
        }
        if (this.listener != null) {
            // The listener sees the finished params before the request is posted.
            this.listener.onRequestParams(this.params);
            this.listener.onRequestPurchase(this.purchase);
        }
        SdkManager.getInstance().getThreadHandlers().getNetworkHandler().post(new PurchaseRequestTask(this));
    }
}
