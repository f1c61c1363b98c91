/*
 * Runs on the network handler after SkuDetailsCallback. It adds the advertising id, when there is
 * one, and the env id to the shared params map, then posts the map to the purchase endpoint with a
 * ResponseCallback that carries the caller's listener.
 */
package com.galnotra.sdk.base.strategy.pay.google;

import android.text.TextUtils;

import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.ResponseCallback;
import com.galnotra.sdk.SdkConstants;
import com.galnotra.sdk.SdkManager;

public class PurchaseRequestTask implements Runnable{

    public final SkuDetailsCallback skuCallback;

    public PurchaseRequestTask(SkuDetailsCallback skuCallback) {
        this.skuCallback = skuCallback;
    }

    @Override
    public void run() {
        String gadid = DeviceUtils.getGoogleAdId(SdkManager.getInstance().getContext());

        if (!TextUtils.isEmpty(gadid)) {
            // params is the same map SkuDetailsCallback filled, so these keys join the amount,
            // currency and device_id2 already there.
            skuCallback.params.put("device_id1", gadid);
        }
        String envId = SdkManager.getInstance().getEnvId();
        skuCallback.params.put("env_id", envId);

        LLog.d("GooglePayManager", ">>> postHttpsRequestAsyncPurchase >>> start");

        SdkManager.getInstance().getHttpsEngine().postHttpsAsyncToHost(
                "/v2/api/sdk/pay/purchase",
                skuCallback.params,
                new ResponseCallback(skuCallback.listener,
                        SdkConstants.ApiConstants.getDevPort(),
                        "/v2/api/sdk/pay/purchase",
                        skuCallback.params));
    }
}
