package com.galnotra.sdk;

import android.os.Bundle;

import com.android.billingclient.api.Purchase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The SDK server's check of one purchase (/v2/api/sdk/pay/purchase), as ResponseCallback hands
 * the reply on. The request tells it its params and purchase first (onRequestParams,
 * onRequestPurchase); the reply then comes to onResult: whether the server accepted the purchase,
 * its code, and the orders it lists in data.order_ids, each an order id that may now be consumed
 * or, for goods of a kind, an object such as {"google_gift_card": sku} in its JSON text. The pay
 * manager also calls onResult itself for a purchase it refuses before asking.
 */
public abstract class PurchaseResultListener extends BaseHandler.ResponseListener {

    /** The purchase request is no handler's own request: this one only carries the listener. */
    private static final BaseHandler PURCHASE_REQUESTS = new BaseHandler() {
    };

    private volatile Map<String, String> requestParams;
    private volatile Purchase requestPurchase;

    public PurchaseResultListener() {
        PURCHASE_REQUESTS.super(0, null);
    }

    public void onRequestParams(Map<String, String> params) {
        requestParams = params;
    }

    public void onRequestPurchase(Purchase purchase) {
        requestPurchase = purchase;
    }

    @Override
    public void onResponse(boolean success, int errorCode, JSONObject data, JSONObject full, Bundle bundle) {
        Set<String> orderIds = new HashSet<>();
        JSONArray orders = data == null ? null : data.optJSONArray("order_ids");
        for (int i = 0; orders != null && i < orders.length(); i++) {
            orderIds.add(String.valueOf(orders.opt(i)));
        }
        onResult(requestPurchase, requestParams, bundle, success, errorCode, orderIds);
    }

    public abstract void onResult(Purchase purchase, Map<String, String> params, Bundle extras,
            boolean success, int resultCode, Set<String> orderIds);
}
