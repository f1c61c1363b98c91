/*
 * Runs a Google Play Billing purchase for the current user and turns billing events into
 * PayCallback results. startPay checks that the user is safe, copies the order maps into payParams
 * and reports them. startBilling then stores a developer payload and launches the purchase flow
 * through the shared GooglePayManager. billingUpdateListener receives the billing outcome and
 * sends each successful purchase to the server via handlePurchase, which consumes the purchase or
 * queues it as unhandled depending on the server reply. Every outcome ends in notifyPayResult,
 * which shows any error UI on the main thread before the base class forwards the result to the
 * callback.
 */
package com.galnotra.sdk.base.strategy.pay.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.galnotra.sdk.AccountComponent;
import com.galnotra.sdk.BillingUpdateAdapter;
import com.galnotra.sdk.BillingUpdateListener;
import com.galnotra.sdk.CommonWidgetUtils;
import com.galnotra.sdk.DevPayloadHelper;
import com.galnotra.sdk.ExtInfoReporter;
import com.galnotra.sdk.GooglePayReporter;
import com.galnotra.sdk.HashUtil;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.ManagerCenter;
import com.galnotra.sdk.PayStatus;
import com.galnotra.sdk.PurchaseNotifier;
import com.galnotra.sdk.PurchaseResultListener;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkConstants;
import com.galnotra.sdk.SdkManager;
import com.galnotra.sdk.SharedPrefs;
import com.galnotra.sdk.base.model.SkuItem;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GooglePayStrategy extends BasePayStrategy {

    public static final String TAG = "GooglePayStrategy";
    /**
     * Working copy of the current order, rebuilt by each startPay and passed as the info map of
     * every result. The map is never replaced, so a late callback from an earlier purchase sees
     * whatever the latest startPay put in it.
     */
    public final Map<String, String> payParams = new HashMap<String, String>();

    public static Map<Integer, Map<String, SkuItem>> skuCache = null;
    /**
     * 和谷歌服务连接的管理器引用
     */
    public GooglePayManager payManager;

    public GooglePayStrategy(Activity activity, PayType payType, PayCallback callback) {
        super(activity, payType, callback);
        LLog.d(TAG, "GooglePayStrategy >>> 调用");
        // Fetched once per strategy. If it is null, billing and purchase handling fail with
        // ERROR_NO_PAY_MANAGER.
        payManager = (GooglePayManager) SdkManager.getInstance().getComponent(ManagerCenter.COMPONENT_GOOGLE_PAY);
    }

    /**
     * 监听谷歌后台 服务发过来的的消息
     */
    public BillingUpdateListener billingUpdateListener = new BillingUpdateAdapter() {

        // Each purchase in the list is handled on its own: it is reported, sent to the server and
        // given its own notifyPayResult. A list of two purchases therefore produces two callback
        // results.
        @Override
        public void onPurchasesSuccess(final BillingResult billingResult, List<Purchase> purchases) {
            LLog.d(TAG, "购买 >>>  success " + (purchases.isEmpty() ? "" : purchases.get(0).toString()));
            LLog.d(TAG, "onIabPurchaseFinished, response = " + billingResult.getResponseCode() +
                    ", message = " + billingResult.getDebugMessage());
            if (!purchases.isEmpty()) {
                for (Purchase purchase : purchases) {
                    GooglePayReporter.getInstance().reportPurchase("onPurchases_success ", purchase.getOrderId(), payParams.get("context"));
                    LLog.d(TAG, "通知服务器并消费商品 >>> " + purchase.toString() + " getPurchaseState >>> " + purchase.getPurchaseState());
                    GooglePayStrategy.this.handlePurchase(purchase, null, new PurchaseNotifier.PurchaseCallback() {
                        @Override
                        public void onSuccess() {
                            notifyPayResult(true, 0, payParams);
                            LLog.d(TAG, "购买 >>> notifyPayFinish   success  ===== ");
                        }

                        @Override
                        public void onFailure(int errCode, String msg) {
                            notifyPayResult(false, errCode, payParams);
                            LLog.d(TAG, "购买 >>> notifyPayFinish   errCode  ===== " + errCode + ", msg = " + msg);
                        }
                    });
                }
            } else {
                // An empty purchase list is reported as a failure with this fixed code, since
                // there is nothing to verify.
                notifyPayResult(false, 10036107, payParams);
            }
        }

        // A cancel always reports -40, which notifyPayResult below treats as silent and shows no
        // error for.
        @Override
        public void onPurchasesCancel(List<Purchase> purchases) {
            LLog.d(TAG, "取消购买");
            if (purchases != null && !purchases.isEmpty()) {
                GooglePayReporter.getInstance().reportPurchase("onPurchases_cancel", purchases.get(0).toString(), "");
            }
            notifyPayResult(false, -40, payParams);
        }

        @Override
        public void onPurchasesFailure(BillingResult result, List<Purchase> purchases, List<SkuDetails> skuDetails) {
            int response = result.getResponseCode();
            String toastMessage = result.getDebugMessage();
            if (purchases != null && !purchases.isEmpty()) {
                GooglePayReporter.getInstance().reportPurchase("onPurchases_failure", purchases.get(0).toString(), "billingResult " + toastMessage);
            }
            // For an item that is already owned, the manager's resume worker is started and
            // unhandled purchases are refreshed. The call then fails with 7, the numeric value of
            // ITEM_ALREADY_OWNED in Play Billing.
            if (response == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                if (payManager != null) {
                    payManager.startResumeWorker();
                    payManager.refreshUnHandledPurchases(true);
                    LLog.d(TAG, "补单中...");
                }
                notifyPayResult(false, 7, payParams);
            } else {
                // 失败情况，
                notifyPayResult(false, response, payParams);
            }
        }

        @Override
        public void onSetupFinished(PayStatus status) {
            LLog.d(TAG, "onBillingClientSetupFinished fuck success ");
        }
    };

    /**
     * Sends one purchase to the server through the pay manager, together with the order map from
     * getPayInfo. The server reply becomes purchaseCallback calls plus a decision to consume or
     * queue the purchase. Without a pay manager nothing is sent and the callback fails at once
     * with ERROR_NO_PAY_MANAGER.
     */
    private void handlePurchase(Purchase purchase,
                                final PurchaseNotifier.ConsumeCallback consumeCallback, final PurchaseNotifier.PurchaseCallback purchaseCallback) {
        PurchaseResultListener purchaseResultListener = new PurchaseResultListener() {
            @Override
            public void onResult(final Purchase purchase, Map<String, String> resultMap, Bundle bundle, final boolean success, final int errCode, final Set<String> handlingSkus) {
                // The reply is handled on the SDK thread manager's handler, not on the thread that
                // delivered it.
                SdkManager.getInstance().getThreadManager().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            // The success callback fires before the consume decision, so the
                            // caller learns of success even when the purchase is only queued.
                            if (purchaseCallback != null)
                                purchaseCallback.onSuccess();
                            GooglePayReporter.getInstance().reportPurchase("notify_success", purchase.getOrderId(), payParams.get("context"));
                            LLog.d(TAG, ">>> notify_success >>>");
                            // The purchase is consumed only when the server listed this order id
                            // among the ones it is handling, and it is then removed from the
                            // unhandled set. Otherwise any consume callback gets PayStatus(0), the
                            // purchase is kept as unhandled and waiting consumers are signalled.
                            if (payManager != null && handlingSkus != null && purchase != null && handlingSkus.contains(purchase.getOrderId())) {
                                payManager.consumePurchase(purchase, consumeCallback);
                                payManager.removeUnHandledTransaction(purchase.getOrderId());
                            } else {
                                if (consumeCallback != null)
                                    consumeCallback.onConsumeFinished(purchase, new PayStatus(0));
                                if (payManager != null) {
                                    payManager.addUnHandledPurchase(purchase);
                                    payManager.signalConsumeWaiters();
                                }
                            }
                        } else {
                            GooglePayReporter.getInstance().reportPurchase("notify_fail", purchase.getOrderId(), payParams.get("context"));
                            LLog.d(TAG, ">>> notify_fail >>>");
                            // A server failure passes the server's error code through unchanged,
                            // with no message.
                            if (purchaseCallback != null) {
                                purchaseCallback.onFailure(errCode, null);
                            }
                        }
                    }
                });
            }
        };
        if (payManager != null) {
            payManager.sendPurchaseRequest(purchase, getPayInfo(), purchaseResultListener);
        } else {
            if (purchaseCallback != null) {
                purchaseCallback.onFailure(LilithSDK.ERROR_NO_PAY_MANAGER, null);
            }
        }
    }

    private void reportExtInfo(String appId, Map<String, String> extInfo) {
        LLog.d(TAG, ">>> reportExtInfo >>> ");
        ExtInfoReporter extInfoReporter = (ExtInfoReporter) SdkManager.getInstance().getModule(SdkManager.MODULE_EXT_INFO);
        extInfoReporter.reportExtInfo(appId, extInfo);
    }

    /**
     * The appId parameter receives the value startPay passes: the hash of app id and uid, or an
     * empty string when there is no user. It goes straight to launchPurchaseFlow.
     */
    private void startBilling(String appId, String uid) {
        if (payManager != null) {
            // ITEM_TYPE_SUBS selects a subscription; any other item type, unknown values included,
            // buys an in-app product.
            String purchaseType = itemType == BasePayStrategy.ITEM_TYPE_SUBS ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
            String devPayload = DevPayloadHelper.buildPayload(payParams.get("context"));
            String skuId = payParams.get("pay_item_id");

            // The payload is saved under "<sku>-<uid>", for example "gem_100-12345", or "gem_100-"
            // with no user. A later purchase of the same item by the same user overwrites it.
            String key = skuId + "-" + uid;
            SharedPrefs.put(key, (Object) devPayload);

            payManager.launchPurchaseFlow(getActivity(), skuId, purchaseType, billingUpdateListener, appId);
        } else {
            notifyPayResult(false, LilithSDK.ERROR_NO_PAY_MANAGER, payParams);
        }
    }

    /**
     * No pay view is supplied, so createPayButton returns null for this strategy.
     */
    @Override
    public View createPayView() {
        return null;
    }

    @Override
    public void startPay(Map<String, String> payInfo, Map<String, String> payParams) {
        final AccountComponent accountComponent = (AccountComponent) SdkManager.getInstance().getComponent(ManagerCenter.COMPONENT_USER);
        // A missing user is allowed to pay. Only a user object that reports itself unsafe is
        // blocked and shown the dialog.
        User user = accountComponent.getCurrentUser();
        // 检查当前用户的安全性，只有当用户处于安全的环境时才能正常支付.
        if (user == null || user.isSafe()) {
            if (payInfo != null) {
                // The map is cleared only when payInfo is non-null, so a null payInfo keeps the
                // previous order's entries.
                this.payParams.clear();
                this.payParams.putAll(payInfo);
            }
            // Only the item id comes from the second map. For example, payInfo {pay_type:"1",
            // context:"c"} plus payParams {pay_item_id:"gem_100"} gives a working map with all
            // three keys.
            if (payParams != null && payParams.containsKey("pay_item_id")) {
                this.payParams.put("pay_item_id", payParams.get("pay_item_id"));
            }
            final String appId = SdkManager.getInstance().getConfig().getAppId();
            String uid = "";
            String appPayload = "";
            if (user != null) {
                uid = user.getAppUid() + "";
                appPayload = HashUtil.hash(appId + "-" + uid);
            }
            // The merged order map is reported before billing starts, so it is sent even if the
            // purchase flow later fails.
            reportExtInfo(appId, this.payParams);

            startBilling(appPayload, uid);
        } else {

            LLog.re(TAG, "current user cant do pay, because :" + user.toString());

            AlertDialog dialog = CommonWidgetUtils.createAlertDialogBuilder(getActivity())
                    .setCancelable(true)
                    .setMessage(R.string.lilith_sdk_err_google_payment_not_safe)
                    .setNegativeButton(R.string.lilith_sdk_abroad_common_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling, whether through the confirm button or by dismissing,
                            // reports -51, which notifyPayResult treats as silent.
                            notifyPayResult(false, -51, GooglePayStrategy.this.payParams);
                        }
                    })
                    .create();
            CommonWidgetUtils.applyFullscreenFlag(dialog, null);
            dialog.show();
            LLog.d(TAG, "current user cant do pay, because :" + user.toString());
        }
    }

    @Override
    public void notifyPayResult(final boolean success, final int result, Map<String, String> info) {
        LLog.d("notify pay finish = " + success);

        // The UI step is posted to the main looper before super posts the callback to the same
        // looper. Any error display is therefore queued ahead of the callback.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                // With no activity the UI step is skipped, but the callback still runs.
                if (activity != null) {
                    if (!success) {
                        // -40 (cancel) and -51 (unsafe-user dialog) show nothing, and -43 sends a
                        // broadcast with type 18. -45 shows a specific not-valid message, and
                        // every other failure code shows the generic error for that code.
                        // Successes show nothing here.
                        switch (result) {

                            case -40: {
                                break;
                            }
                            case -43: {
                                Intent intent = new Intent(SdkConstants.SdkPaths.getSdkDataDir(activity));
                                intent.putExtra("type", 18);
                                activity.sendBroadcast(intent);
                            }
                            break;
                            case -45: {
                                CommonWidgetUtils.showCommonError(activity, result, activity.getString(R.string.lilith_sdk_err_google_pay_not_valid));
                            }
                            break;
                            case -51: {
                                break;
                            }

                            default: {
                                CommonWidgetUtils.showCommonError(activity, result);
                                break;
                            }

                        }
                    }
                }
            }
        });

        super.notifyPayResult(success, result, info);
    }
}
