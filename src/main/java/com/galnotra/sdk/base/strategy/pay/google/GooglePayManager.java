/*
 * Manages an in-app billing helper and recovers purchases that were paid for but not yet consumed.
 * initBillingHelper builds the helper on the main thread under the write lock. Its setup callback
 * records the outcome and, on success, queues a RefreshTask whose RefreshCallback fills
 * unHandledPurchases and starts ResumeWorker. The worker keeps handing that map to
 * dispatchPurchases. dispatchPurchases sends each purchase to the server one at a time through
 * sendPurchaseRequest, then consumes the ones whose order ids the server returned. Subscription
 * state is shared through the static skuDetailsCache, the static subscriptionPurchases list and a
 * stored record of order ids in preferences.
 */
package com.galnotra.sdk.base.strategy.pay.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.galnotra.sdk.AccountComponent;
import com.galnotra.sdk.BillingHelper;
import com.galnotra.sdk.BillingUpdateAdapter;
import com.galnotra.sdk.BillingUpdateListener;
import com.galnotra.sdk.Component;
import com.galnotra.sdk.DevPayloadHelper;
import com.galnotra.sdk.GooglePayReporter;
import com.galnotra.sdk.ManagerCenter;
import com.galnotra.sdk.PayContext;
import com.galnotra.sdk.PayStatus;
import com.galnotra.sdk.PurchaseNotifier;
import com.galnotra.sdk.PurchaseResultListener;
import com.galnotra.sdk.SdkConstants;
import com.galnotra.sdk.SdkManager;
import com.galnotra.sdk.SharedPrefs;
import com.galnotra.sdk.base.model.SkuItem;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its lifecycle runs through onCreate and onDestroy, and other SDK parts reach its features
 * through invoke by method name.
 */
public class GooglePayManager extends Component {

    public static final String TAG = "GooglePayManager";

    /**
     * Overwritten by sendPurchaseRequest from the current user on every call; it also forms part
     * of the preferences key for a stored payload.
     */
    public String appUid = "";


    public boolean ready = false;
    public String pendingSku = "";

    /**
     * Set to a new helper before setup starts, and back to null if setup fails or throws, or when
     * onDestroy runs; most methods here read it without taking helperLock.
     */
    public volatile BillingHelper billingHelper;

    public final Object lock = new Object();
    /**
     * False while a setup is running and true once it has ended either way; getActiveHelper
     * returns the helper only when this is true.
     */
    public boolean connected = false;
    /**
     * Only the write lock is used in this class: around helper creation, the setup result and
     * disposal.
     */
    public final ReentrantReadWriteLock helperLock =
            new ReentrantReadWriteLock();

    /**
     * Created by startResumeWorker on first use; later calls to that method only reset its
     * interval.
     */
    public ResumeWorker resumeWorker;

    /**
     * Keyed by order id, so a purchase found by several refreshes is held once; RefreshCallback
     * fills it and dispatchPurchases removes entries as they are chosen for consumption.
     */
    public Map<String, Purchase> unHandledPurchases = new ConcurrentHashMap<>();

    /**
     * ResumeWorker waits on consumeCondition while unHandledPurchases is empty, and
     * signalConsumeWaiters wakes it after a refresh.
     */
    public final Lock consumeLock = new ReentrantLock();
    public final Condition consumeCondition = consumeLock.newCondition();


    /**
     * Keyed first by item type ("subs" or "inapp" as used here), then by sku; queryItems fills it
     * and checkSubscriptionSku reads the "subs" entry.
     */
    public static Map<String, Map<String, SkuDetails>> skuDetailsCache = Collections.synchronizedMap(new HashMap());


    @Override
    public void onCreate() {
        initBillingHelper();
    }

    public void initBillingHelper() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The write lock keeps the swap of billingHelper and connected in step with
                // handleSetupResult and onDestroy.
                helperLock.writeLock().lock();
                LLog.d(TAG, "write locked...");
                try {
                    // A finished helper that is replaced is disposed first, so its connection ends.
                    BillingHelper previous = getActiveHelper();
                    if (previous != null) {
                        previous.dispose();
                    }
                    // Marks a setup as in progress; until handleSetupResult sets it back,
                    // getActiveHelper returns null, so this helper can't be disposed mid-setup.
                    connected = false;
                    billingHelper = new BillingHelper(SdkManager.getInstance().getContext());
                    BillingUpdateListener updateListener = new BillingUpdateAdapter() {
                        @Override
                        public void onSetupFinished(PayStatus status) {
                            handleSetupResult(status);
                        }
                    };
                    // handleSetupResult takes the same write lock; because ReentrantReadWriteLock
                    // is reentrant, that still works if the callback runs on this thread while the
                    // lock is held.
                    billingHelper.startSetup((Runnable) null, updateListener);
                } catch (Exception e) {
                    LLog.w(TAG, "initHelper:", e);
                    // A setup that throws still counts as finished but leaves no helper, the same
                    // end state as a failed setup result.
                    connected = true;
                    billingHelper = null;
                } finally {
                    helperLock.writeLock().unlock();
                    LLog.d(TAG, "write unlocked...");
                }
            }
        });

    }

    /**
     * Setup always ends with connected true, and the helper is kept only on success. The refresh
     * starts after the lock is released and hands what it finds to ResumeWorker, so purchases left
     * unconsumed are recovered at start. On failure the unhandled set is emptied, because nothing
     * can be consumed without a helper.
     */
    private void handleSetupResult(PayStatus status) {
        helperLock.writeLock().lock();
        LLog.d(TAG, "write locked...");
        try {
            connected = true;
            // A null status is treated as a failure.
            if (status == null || !status.isSuccess()) {
                billingHelper = null;
            }
        } finally {
            helperLock.writeLock().unlock();
            LLog.d(TAG, "write unlocked...");
        }
        if (status != null && status.isSuccess()) {
            refreshUnHandledPurchases(true);
        } else {
            unHandledPurchases.clear();
        }
    }

    /**
     * The query runs on the worker handler. With signalWaiters true, ResumeWorker is also started
     * or woken once the results are stored.
     */
    public void refreshUnHandledPurchases(boolean signalWaiters) {
        // Each call queues its own RefreshTask, so several calls give several queries; the
        // order-id keys keep duplicates out of the map.
        SdkManager.getInstance().getThreadHandlers().getWorkerHandler().post(new RefreshTask(this, signalWaiters));
    }

    /**
     * Takes a snapshot of the map's values and starts dispatchPurchases at index 0 with new, empty
     * result collections.
     */
    private void processUnHandledPurchases(final PurchaseNotifier.ConsumeMultiListener callback) {
        List<Purchase> purchaseList = new ArrayList<>();
        if (!unHandledPurchases.isEmpty()) {
            for (String orderId : unHandledPurchases.keySet()) {
                purchaseList.add(unHandledPurchases.get(orderId));
            }
        }

        if (purchaseList.isEmpty()) {
            if (callback != null) {
                // An empty map still calls back with (null, null), which ResumeWorker's listener
                // treats as nothing consumed.
                callback.onConsumeMultiFinished(null, null);
            }
            LLog.d(TAG, "处理未处理 error >>> end purchaseList is null");
            return;
        }

        // payloads is null here, so no developer_payload reaches the request and
        // sendPurchaseRequest falls back to the payload on the purchase or the stored one.
        dispatchPurchases(purchaseList, new HashSet<String>(),new ArrayList<String>(),new ArrayList<String>(),0, callback, null);
    }


    /**
     * Wakes ResumeWorker if it is parked because the map was empty; signalAll requires consumeLock
     * to be held.
     */
    public void signalConsumeWaiters() {
        consumeLock.lock();
        try {
            consumeCondition.signalAll();
        } finally {
            consumeLock.unlock();
        }
    }

    /**
     * Queries owned purchases, picks the ones whose sku is in giftSkus, in giftSkus order, and
     * dispatches them so each lines up with the payload at the same index. If giftSkus is null or
     * empty, the callback is never called.
     */
    private void consumeGiftCardPurchases(final PurchaseNotifier.ConsumeMultiListener callback,
                                           final String[] giftSkus,
                                           final String[] payloads){
        final List<Purchase> purchaseList = new ArrayList<>();
        final Map purchaseMap = new HashMap<String ,Purchase>();
        if (giftSkus!= null && giftSkus.length > 0){
            try{
                final BillingUpdateAdapter billingUpdateAdapter = new BillingUpdateAdapter(){
                    @Override
                    public void onPurchasesQueried(int responseCode, List<Purchase> purchases, List<Purchase> subList) {
                        if (purchases!= null && !purchases.isEmpty()){
                            for (int i = 0; i< purchases.size();i++){
                                // Keyed by sku, so when two purchases share a sku the later one in
                                // the list wins.
                                purchaseMap.put(purchases.get(i).getSku(),purchases.get(i));
                            }
                            for (String sku : giftSkus){
                                // A sku with no owned purchase puts null in its slot;
                                // sendPurchaseRequest reports a null purchase as not to be
                                // consumed, so the chain moves past it and the payload indexes
                                // stay aligned.
                                purchaseList.add((Purchase)purchaseMap.get(sku));
                            }
                        }

                        if (purchaseList.isEmpty()) {
                            LLog.d(TAG, ">>> realConsumeUnHandledGiftcardPurchased purchaseList is null >>> ");
                            if (callback != null) {
                                callback.onConsumeMultiFinished(null, null);
                            }
                            return;
                        }
                        Set<String> processedOrderIds = new HashSet<>();
                        List<String> giftCardSkusList = new ArrayList<>();
                        List<String> gpPointsSkuList = new ArrayList<>();
                        dispatchPurchases(purchaseList, processedOrderIds,giftCardSkusList,gpPointsSkuList, 0, callback, payloads);
                    }
                };
                // The result arrives in the adapter above; an exception thrown by the call itself,
                // including one from a null billingHelper, is caught below and reported as (null,
                // null).
                billingHelper.queryPurchases(billingUpdateAdapter);
            }catch (Exception e){
                e.printStackTrace();
                if (callback != null) {
                    callback.onConsumeMultiFinished(null, null);
                }
            }
        }
    }

    /**
     * Sends purchases to the server strictly in order: each result callback recurses with index +
     * 1, so request n+1 starts only after request n has answered. orderIds collects the ids the
     * server allowed to consume, and the two sku lists collect values parsed from the returned
     * entries. Example: with 3 purchases, sendPurchaseRequest runs at indexes 0, 1 and 2, and the
     * call with index 3 sends the broadcasts and posts consumption.
     */
    private void dispatchPurchases(final List<Purchase> purchases,
                                   final Set<String> orderIds,
                                   final List<String> giftCardSkusList,
                                   final List<String> gpPointsSkuList,
                                   final int index,
                                   final PurchaseNotifier.ConsumeMultiListener callback , final String[] payloads){
        // A negative index or one past the size ends with (null, null); an index equal to the size
        // is the finishing step below.
        if (purchases == null || purchases.isEmpty() || index < 0 || index > purchases.size()) {
            if (callback != null) {
                callback.onConsumeMultiFinished(null, null);
            }
            return;
        }
        if (index < purchases.size()) {
            Purchase purchase = purchases.get(index);
            Map<String, String> params = new HashMap<>();
            if (payloads != null && payloads.length > 0){
                // payloads[index] pairs each purchase with the payload at the same position.
                params.put("developer_payload",payloads[index]);
            }
            params.put("pay_type", PayType.TYPE_GOOGLE.getPayType() + "");
            sendPurchaseRequest(purchase, params, new PurchaseResultListener() {
                @Override
                public void onResult(Purchase purchase, Map<String, String> params, Bundle extras, boolean shouldConsume, int resultCode, Set<String> orderIds2) {
                    if (orderIds2 != null) {
                        for (String order : orderIds2) {
                            try {
                                // Each returned entry is parsed as JSON; a parse failure is only
                                // logged, and the entry is still added to orderIds below when
                                // shouldConsume is true.
                                JSONObject jsonObject = new JSONObject(order);
                                if (jsonObject.has("google_gift_card")){
                                    String skuId = jsonObject.getString("google_gift_card");
                                    if (!TextUtils.isEmpty(skuId)){
                                        giftCardSkusList.add(skuId);
                                    }
                                }
                                if (jsonObject.has("google_points_product")){
                                    String skuId = jsonObject.getString("google_points_product");
                                    if (!TextUtils.isEmpty(skuId)){
                                        LLog.d(TAG,">>> google_points_product ++");
                                        gpPointsSkuList.add(skuId);
                                    }
                                }
                            } catch (JSONException e) {
                                LLog.d(TAG, e.toString());
                            }
                        }
                    }

                    // Only results marked shouldConsume add their ids, so a purchase the server
                    // did not accept is never consumed and stays in unHandledPurchases.
                    if (shouldConsume && orderIds2 != null && orderIds != null) {
                        orderIds.addAll(orderIds2);
                    }
                    // The chain advances after a failed result too, so one bad purchase does not
                    // stop the rest.
                    dispatchPurchases(purchases, orderIds,giftCardSkusList,gpPointsSkuList, index + 1, callback, payloads);
                }
            });
        }else if(index == purchases.size()){


            LLog.d(TAG, ">>> 客户端检测到 google points  giftCardSkusList "+giftCardSkusList.size()+" gpPointsSkuList size "+gpPointsSkuList.size());

            if (giftCardSkusList.size() > 0 && giftCardSkusList != null){
                // These sku lists go out as a system-wide sendBroadcast, unlike the consume
                // results, which use sendLocalBroadcast.
                Intent intent = new Intent(SdkConstants.SdkPaths.getSdkDataDir(SdkManager.getInstance().getContext()));
                intent.putExtra("type", 19);
                intent.putExtra("goods_skus",giftCardSkusList.toArray(new String[giftCardSkusList.size()]));
                SdkManager.getInstance().getContext().sendBroadcast(intent);

            }
            if (gpPointsSkuList.size() > 0 && gpPointsSkuList != null){
                Intent intent = new Intent(SdkConstants.SdkPaths.getSdkDataDir(SdkManager.getInstance().getContext()));
                intent.putExtra("type", 20);
                intent.putExtra("goods_skus",gpPointsSkuList.toArray(new String[gpPointsSkuList.size()]));
                SdkManager.getInstance().getContext().sendBroadcast(intent);
            }

        }
        // Kept apart from the branch above so that, on the final index, consumption is posted
        // after the broadcasts.
        if (index == purchases.size()) {
            // Posted to the consume handler because consumePurchases blocks on a latch until every
            // consume call reports back.
            SdkManager.getInstance().getThreadHandlers().getConsumeHandler().post(new Runnable() {
                @Override
                public void run() {

                    LLog.d(TAG,"orderList >>> " + orderIds.size());

                    List<Purchase> consumePurchases = new ArrayList<>();
                    for (Purchase purchase : purchases) {
                        // A purchase is consumed only if its order id is among those the server
                        // returned, and each chosen one leaves unHandledPurchases before its
                        // consume result is known.
                        if (purchase != null && orderIds != null && orderIds.contains(purchase.getOrderId())) {
                            consumePurchases.add(purchase);
                            removeUnHandledTransaction(purchase.getOrderId());
                        }
                    }
                    consumePurchases(consumePurchases, callback);
                }
            });
        }
    }


    /**
     * Blocks the calling thread until every purchase in the list reports back. Subscriptions are
     * acknowledged and everything else is consumed. Each status is set at its purchase's index. An
     * empty list gives a zero latch, so the callback gets the empty list and an empty status list
     * at once. A missing helper or any exception gives (null, null).
     */
    public void consumePurchases(List<Purchase> purchaseList, final PurchaseNotifier.ConsumeMultiListener callback) {
        if (purchaseList == null) {
            LLog.d(TAG, "consumeAsync  purchasesList isnull");
            if (callback != null) {
                callback.onConsumeMultiFinished(null, null);
            }
            return;
        }
        try {
            // Read once: onDestroy or a new setup may replace the field while this runs.
            final BillingHelper helper = billingHelper;
            if (helper != null) {
                final CountDownLatch latch = new CountDownLatch(purchaseList.size());
                // Filled with nulls first so that set(slot, ...) works in any completion order.
                final List<PayStatus> statuses = new ArrayList<>(Collections.nCopies(purchaseList.size(), (PayStatus) null));
                int next = 0;
                for (final Purchase purchase : purchaseList) {
                    // slot fixes each purchase's position, so statuses match purchaseList even
                    // when callbacks finish out of order.
                    final int slot = next++;
                    LLog.d(TAG, "purchase 消耗>>> "+purchase.toString());
                    // checkSubscriptionSku reads skuDetailsCache or subscriptionPurchases, so this
                    // choice depends on queryItems or a refresh having run first.
                    if (checkSubscriptionSku(purchase)) {
                        BillingUpdateAdapter consumeListener = new BillingUpdateAdapter() {
                            @Override
                            public void onConsumeFinished(String purchaseToken, BillingResult billingResult) {
                                // After an acknowledge, the order id joins the stored record, so
                                // RefreshCallback skips it on later refreshes until the record is
                                // over 24 hours old.
                                new SubscriptionRecorder().addIfSubscription(purchase).saveRecords();
                                LLog.d(TAG, "onConsumeFinished 订阅消耗 end " + billingResult.toString());
                                GooglePayReporter.getInstance().reportPurchase("onConsumeFinished sub ", " purchase token " + purchaseToken,"");
                                statuses.set(slot, new PayStatus(billingResult.getResponseCode()));
                                latch.countDown();
                            }
                        };
                        helper.acknowledgePurchase(purchase.getPurchaseToken(), purchase.getDeveloperPayload(), consumeListener);
                    } else {
                        BillingUpdateAdapter consumeListener = new BillingUpdateAdapter() {
                            @Override
                            public void onConsumeFinished(String purchaseToken, BillingResult billingResult) {
                                LLog.d(TAG, "onConsumeFinished 消耗 end " + billingResult.toString());
                                GooglePayReporter.getInstance().reportPurchase("onConsumeFinished pay ", " purchase token : " + purchaseToken, "result " + billingResult.getDebugMessage());

                                statuses.set(slot, new PayStatus(billingResult.getResponseCode()));
                                latch.countDown();

                            }
                        };
                        helper.consumePurchase(purchase.getPurchaseToken(), purchase.getDeveloperPayload(), consumeListener);

                    }
                }
                // There is no timeout: the thread resumes only after every listener has counted
                // down.
                latch.await();
                if (callback != null) {
                    callback.onConsumeMultiFinished(purchaseList, statuses);
                }
            } else {
                if (callback != null) {
                    callback.onConsumeMultiFinished(null, null);
                }
            }
        } catch (Exception e) {
            LLog.w(TAG, "consumeAsync:" + e.toString());
            if (callback != null) {
                callback.onConsumeMultiFinished(null, null);
            }
        }
    }


    /**
     * RefreshCallback appends each query's subscriptions here, so the same purchase can appear
     * more than once. checkSubscriptionSku uses this list only when skuDetailsCache is empty.
     */
    public static List<Purchase> subscriptionPurchases = Collections.synchronizedList(new ArrayList<>());

    /**
     * Collects the purchases that test as subscriptions and merges their order ids into the stored
     * record.
     */
    public static final class SubscriptionRecorder {
        public final List<Purchase> purchases = new ArrayList<Purchase>();

        public SubscriptionRecorder addIfSubscription(Purchase purchase) {
            if (isSubscription(purchase)) {
                purchases.add(purchase);
            }
            return this;
        }

        public List<Purchase> getPurchases() {
            return purchases;
        }

        /**
         * Merges with the stored set before writing, so earlier ids are kept; writeRecordSet skips
         * an empty set, so with nothing to record and no earlier record the timestamp is left
         * unchanged.
         */
        public void saveRecords() {
            Set<String> recordedOrdIds = getRecordedOrderIds();
            Set<String> waitingSet = new HashSet<>(recordedOrdIds);
            for (Purchase purchase : purchases) {
                if (purchase != null && purchase.getOrderId() != null) {
                    waitingSet.add(purchase.getOrderId());
                }
            }
            saveRecordSet(waitingSet);
        }
    }

    /**
     * Runs gift-card consumption on the worker handler and sends a success or failure broadcast
     * for each purchase, matched to its status by index; a (null, null) result broadcasts nothing.
     */
    public void consumePurchasedGifts(final String[] sku, final String[] payExt){
        SdkManager.getInstance().getThreadHandlers().getWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                consumeGiftCardPurchases(new PurchaseNotifier.ConsumeMultiListener() {
                    @Override
                    public void onConsumeMultiFinished(List<Purchase> purchaseList, List<PayStatus> statuses) {
                        if (statuses == null || purchaseList == null) {
                            return;
                        }
                        for (int i = 0; i < statuses.size(); i++) {
                            PayStatus status = statuses.get(i);
                            if (i < purchaseList.size()) {
                                Purchase purchase = purchaseList.get(i);
                                if (status.isSuccess()) {
                                    broadcastConsumeSuccess(purchase);
                                } else {
                                    broadcastConsumeFailure(purchase);
                                }
                            }
                        }
                    }
                }, sku, payExt);
            }
        });
    }

    /**
     * Retry loop: it parks while unHandledPurchases is empty; otherwise it posts a processing
     * round and sleeps, doubling the sleep each round up to the cap. Example: waits of 5, 10, 20
     * and then 20 minutes, and a wake from the empty park or resetInterval goes back to 5.
     */
    public final class ResumeWorker extends Thread {

        public static final long INITIAL_INTERVAL_MS = 5 * 60 * 1000;

        public static final long MAX_INTERVAL_MS = 20 * 60 * 1000;

        public volatile long retryIntervalMs = INITIAL_INTERVAL_MS;

        @Override
        public void run() {
            while (!isInterrupted()) {
                if (unHandledPurchases.isEmpty()) {
                    consumeLock.lock();
                    try {
                        // await may return without a signal; the emptiness check below then sends
                        // the loop back to waiting.
                        consumeCondition.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // Interrupted by onDestroy: the worker ends.
                        return;
                    } finally {
                        consumeLock.unlock();
                    }
                    // Reset after each wake from the empty state, so a new batch starts at the
                    // short interval.
                    retryIntervalMs = INITIAL_INTERVAL_MS;
                }
                boolean shouldWait = unHandledPurchases.isEmpty();
                if (shouldWait) {
                    continue;
                }

                // The round runs on the worker handler; this thread does not wait for it to finish
                // before it starts sleeping.
                SdkManager.getInstance().getThreadHandlers().getWorkerHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        processUnHandledPurchases(new PurchaseNotifier.ConsumeMultiListener() {
                            @Override
                            public void onConsumeMultiFinished(List<Purchase> purchaseList, List<PayStatus> statuses) {
                                LLog.d(TAG, "ResumeWorker >>> 补单中 onConsumeMultiFinished, purchase size = " + (purchaseList != null ? purchaseList.size() : 0));
                                if (purchaseList != null && !purchaseList.isEmpty()) {
                                    for (Purchase purchase : purchaseList) {
                                        // Every purchase in the returned list is broadcast as a
                                        // success, whatever its status.
                                        broadcastConsumeSuccess(purchase);
                                    }
                                }
                            }
                        });
                    }
                });
                synchronized (this) {
                    try {
                        // resetInterval's notifyAll ends this wait early.
                        wait(retryIntervalMs);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                retryIntervalMs = Math.min(retryIntervalMs * 2, MAX_INTERVAL_MS);
            }
        }

        /**
         * Resets the interval and ends a timed wait; it does not wake a worker parked on
         * consumeCondition.
         */
        private void resetInterval() {
            retryIntervalMs = INITIAL_INTERVAL_MS;
            synchronized (this) {
                notifyAll();
            }
        }
    }

    /**
     * Queries owned purchases with the current helper and lets RefreshCallback handle them. With
     * no helper, or if the query throws, nothing happens and waiters are not signalled.
     */
    final class RefreshTask implements Runnable {

        final GooglePayManager manager;
        final boolean signalWaiters;

        RefreshTask(GooglePayManager manager, boolean signalWaiters) {
            this.manager = manager;
            this.signalWaiters = signalWaiters;
        }

        @Override
        public void run() {
            BillingUpdateAdapter billingUpdateAdapter = new RefreshCallback(this);
            if (billingHelper != null) {
                try {
                    billingHelper.queryPurchases(billingUpdateAdapter);
                } catch (Exception e) {
                }
            }

        }
    }

    /**
     * Builds the server request for one purchase and then asks for its sku details;
     * SkuDetailsCallback adds the price and device data and posts the network call. Each early
     * exit reports through the listener with shouldConsume false and a fixed code. The payload
     * comes from the purchase, then from the caller's developer_payload, then from the value
     * stored under sku-appUid.
     */
    public void sendPurchaseRequest(Purchase purchase, Map<String, String> extraParams, PurchaseResultListener purchaseResultListener) {
        if (purchase == null) {
            if(purchaseResultListener != null){
                LLog.d(TAG,">>> sendPurchaseRequest >>> purchase is null");
                purchaseResultListener.onResult(null, null, null, false, 10036100,null);
            }
            return;
        }
        String signData = purchase.getOriginalJson();
        String signature = purchase.getSignature();
        if (TextUtils.isEmpty(signData) || TextUtils.isEmpty(signature)) {
            if (purchaseResultListener != null) {
                purchaseResultListener.onResult(purchase, null, null, false, 10036105,null);
            }
            return;
        }
        Map<String, String> params = new HashMap<>();
        // developer_payload is left out of the copied params; it is used only for the payload
        // lookup and the context fallback below.
        for(Map.Entry<String, String> e : extraParams.entrySet()){
            if(!"developer_payload".equals(e.getKey())){
                params.put(e.getKey(), e.getValue());
            }
        }
        AccountComponent account =
                (AccountComponent) SdkManager.getInstance().getComponent(ManagerCenter.COMPONENT_USER);
        User user = account.getCurrentUser();
        // Without a current user nothing is sent, and the listener gets a fixed code.
        if (user != null) {
            appUid = String.valueOf(user.getAppUid());
            params.put("app_uid", appUid+"");
            params.put("app_token", user.getAppToken());
            SdkManager.getInstance().addCommonParams(params);

            String developerPayload = purchase.getDeveloperPayload();
            if (TextUtils.isEmpty(developerPayload)){
                developerPayload = extraParams.get("developer_payload");
            }
            if (TextUtils.isEmpty(developerPayload)){
                // The stored key joins sku and uid, e.g. sku "gem_100" and uid 42 give
                // "gem_100-42"; "ext_is_null" is returned when nothing is stored.
                developerPayload = SharedPrefs.getString2(purchase.getSku()+"-"+appUid,"ext_is_null");
            }
            // No payload from any source ("ext_is_null"): context comes from the caller and
            // notify_url from the account config.
            if (TextUtils.isEmpty(developerPayload) || "ext_is_null".equals(developerPayload)) {
                params.put("context", extraParams.get("developer_payload"));
                String notifyUrl = account.getValue("notify_url");
                if (!TextUtils.isEmpty(notifyUrl)) {
                    params.put("notify_url", notifyUrl);
                }
            } else {
                // A payload that parses to null adds no context or notify_url, and the request
                // still goes out.
                PayContext payContext = DevPayloadHelper.parsePayload(developerPayload);
                if (payContext != null) {
                    if(TextUtils.isEmpty(payContext.getAppUid())){
                        if (purchaseResultListener != null) {
                            purchaseResultListener.onResult(purchase, params, null, false, 10036103,null);
                        }
                        return;
                    }
                    if (!params.containsKey("app_uid")){
                        if(purchaseResultListener != null){
                            purchaseResultListener.onResult(purchase,params,null,false,10036102,null);
                        }
                        return;
                    }
                    String uid = params.get("app_uid");
                    // The payload's uid must match the current user's uid, so a purchase made
                    // under another account is not sent.
                    if(TextUtils.isEmpty(uid) || (uid != null && !uid.equals(payContext.getAppUid()))){

                        LLog.re(TAG,"Google Payload client dispatch,because Payload data :"+developerPayload+",current appUid :" + uid);

                        if(purchaseResultListener != null){
                            purchaseResultListener.onResult(purchase,params,null,false,10036101,null);
                        }
                        return;
                    }

                    if (!TextUtils.isEmpty(payContext.getContext())) {
                        params.put("context", payContext.getContext());
                    }

                    if (!TextUtils.isEmpty(payContext.getNotifyUrl())) {
                        String notifyUrl = payContext.getNotifyUrl();
                        params.put("notify_url", notifyUrl);
                    }
                }
            }

            params.put("sign_data", signData);
            params.put("sign", signature);
            // is_sub and the query type below both follow checkSubscriptionSku.
            params.put("is_sub", checkSubscriptionSku(purchase) ? "1" : "0");
            params.put("plat_type", "1");
            List skuList = new ArrayList<String>();
            skuList.add(purchase.getSku());
            LLog.d(TAG, "getPurchaseState >>> " + purchase.getPurchaseState());
            if (billingHelper != null) {
                // The request itself is sent from SkuDetailsCallback, so a sku-details error ends
                // the flow through its onError.
                billingHelper.querySkuDetails(skuList, checkSubscriptionSku(purchase) ? "subs" : "inapp", new SkuDetailsCallback(this, params, purchase, purchaseResultListener));
            } else {
                if (purchaseResultListener != null) {
                    purchaseResultListener.onResult(purchase, params, null, false, 10036104,null);
                }
            }
        }else{
            if (purchaseResultListener != null) {
                purchaseResultListener.onResult(purchase, params, null, false, 10020013,null);
            }
        }
    }


    /**
     * Returns a copy of the keys, so callers can't change the map through it.
     */
    private  List<String> getUnHandledOrderIds() {
        List<String> orderIds = new ArrayList<>();
        if (!unHandledPurchases.isEmpty()) {
            orderIds.addAll(unHandledPurchases.keySet());
        }
        return orderIds;
    }

    public void addUnHandledPurchase(Purchase purchase) {
        if (purchase == null) {
            return;
        }
        // A purchase with the same order id replaces the earlier entry.
        unHandledPurchases.put(purchase.getOrderId(), purchase);
    }

    /**
     * Wraps a one-item consumePurchases call and unpacks the first purchase and status, either of
     * which is null on failure; it blocks the same way.
     */
    public void consumePurchase(Purchase purchase, final PurchaseNotifier.ConsumeCallback callback) {
        List<Purchase> purchaseList = new ArrayList<>();
        purchaseList.add(purchase);
        consumePurchases(purchaseList, new PurchaseNotifier.ConsumeMultiListener() {
            @Override
            public void onConsumeMultiFinished(List<Purchase> purchaseList, List<PayStatus> status) {
                Purchase purchase = null;
                if (purchaseList != null && !purchaseList.isEmpty()) {
                    purchase = purchaseList.get(0);
                }
                PayStatus payStatus = null;
                if (status != null && !status.isEmpty()) {
                    payStatus = status.get(0);
                }
                if (callback != null) {
                    callback.onConsumeFinished(purchase, payStatus);
                }
            }
        });
    }

    public void removeUnHandledTransaction(final String orderId) {
        LLog.d(TAG, ">>> removeUnHandledTransaction >>> " + orderId);
        unHandledPurchases.remove(orderId);
    }


    /**
     * Any exception, including one from a null billingHelper, sends the listener a result with a
     * fixed code and starts setup again on the main thread.
     */
    public void launchPurchaseFlow(final Activity activity, final String sku, final String type, final BillingUpdateListener listener, final String devPayload) {
        try {
            billingHelper.launchPurchaseFlow(activity, sku, type, devPayload, listener);
        } catch (Exception e) {
            if (listener != null) {
                listener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(-45).build(), null, null);
            }
            LLog.w(TAG, "launchPurchaseFlow:", e);
            initBillingHelper();
        }
    }

    /**
     * When skuDetailsCache has any entry, only its "subs" map decides; otherwise the sku is
     * compared with subscriptionPurchases. Example: a cache holding only "inapp" entries reports
     * every purchase as not a subscription, even if subscriptionPurchases lists its sku.
     */
    public static boolean checkSubscriptionSku(Purchase purchase) {
        if (purchase != null && skuDetailsCache != null && skuDetailsCache.size() != 0) {
            Map<String, SkuDetails> subSkuDetails = skuDetailsCache.get("subs");
            if (subSkuDetails != null && subSkuDetails.containsKey(purchase.getSku())) {
                LLog.e(TAG, ">>> is sub");
                return true;
            }
            LLog.e(TAG, ">>> is not sub");
            return false;
        }
        if (subscriptionPurchases.size() > 0) {
            for (Purchase subscription : subscriptionPurchases) {
                if (subscription.getSku().equals(purchase.getSku())) {
                    LLog.e(TAG, ">>> is sub");
                    return true;
                }
            }
        }
        LLog.e(TAG, ">>> is not sub");
        return false;
    }

    /**
     * Sent through sendLocalBroadcast with price 0 and the sku as item_id; the failure variant
     * differs only in success being false.
     */
    public void broadcastConsumeSuccess(Purchase purchase) {
        if (purchase != null) {
            Intent intent = new Intent(SdkConstants.SdkPaths.getSdkDataDir(SdkManager.getInstance().getContext()));
            intent.putExtra("type", 5);
            intent.putExtra("success", true);
            intent.putExtra("price", 0);
            intent.putExtra("item_id", purchase.getSku());
            intent.putExtra("pay_type", PayType.TYPE_GOOGLE);
            SdkManager.getInstance().sendLocalBroadcast(intent);
        }
    }

    public void broadcastConsumeFailure(Purchase purchase) {
        if (purchase != null) {
            Intent intent = new Intent(SdkConstants.SdkPaths.getSdkDataDir(SdkManager.getInstance().getContext()));
            intent.putExtra("type", 5);
            intent.putExtra("success", false);
            intent.putExtra("price", 0);
            intent.putExtra("item_id", purchase.getSku());
            intent.putExtra("pay_type", PayType.TYPE_GOOGLE);
            SdkManager.getInstance().sendLocalBroadcast(intent);
        }
    }

    public static boolean isSubscription(Purchase purchase) {

        return checkSubscriptionSku(purchase);
    }

    public static Set<String> getRecordedOrderIds() {
        return loadRecordSet();
    }

    public static void saveRecordSet(Set orderIdSet) {
        writeRecordSet(orderIdSet);
    }

    /**
     * Stored as a JSON array string together with the write time, and commit writes synchronously;
     * a null or empty set writes nothing.
     */
    public static void writeRecordSet(Set<String> orderIdSet) {
        if (orderIdSet != null && !orderIdSet.isEmpty()) {
            JSONArray ids = new JSONArray();
            for (String orderId : orderIdSet) {
                if (orderId != null) {
                    ids.put(orderId);
                }
            }
            SdkManager.getInstance().getSharedPreferences(
                    SdkConstants.PrefKeys.subscriptionsKey,
                    0).edit().putString("record_set", ids.toString())
                    .putLong("record_timestamp", System.currentTimeMillis()).commit();
        }
    }

    /**
     * A missing or unparsable record gives an empty set.
     */
    public static Set<String> loadRecordSet() {
        SharedPreferences preferences =
                SdkManager.getInstance().getSharedPreferences(SdkConstants.PrefKeys.subscriptionsKey, Context.MODE_PRIVATE);
        Set<String> loadEds = new HashSet<String>();
        if (preferences.contains("record_set")) {
            String savedIds = preferences.getString("record_set", null);
            if (savedIds != null) {
                try {
                    JSONArray ids = new JSONArray(savedIds);
                    for (int i = 0, count = ids.length(); i < count; ++i) {
                        String orderId = ids.optString(i, null);
                        if (orderId != null) {
                            loadEds.add(orderId);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return loadEds;
    }

    public static boolean shouldRefreshRecords() {
        return isRecordExpired();
    }

    /**
     * True when no timestamp is stored or the last write is more than 24 hours (86,400,000 ms)
     * old; RefreshCallback then queues recorded subscriptions again.
     */
    public static boolean isRecordExpired() {
        SharedPreferences preferences =
                SdkManager.getInstance().getSharedPreferences(SdkConstants.PrefKeys.subscriptionsKey, Context.MODE_PRIVATE);
        if (preferences.contains("record_timestamp")) {
            long ts = preferences.getLong("record_timestamp", 0);
            LLog.d(GooglePayManager.TAG, "last reported timestamp is " + ts);
            return System.currentTimeMillis() - ts > (24 * 60 * 60 * 1000);
        }
        return true;
    }

    /**
     * Null while a setup is running, so init and onDestroy dispose only a helper whose setup has
     * ended.
     */
    private BillingHelper getActiveHelper() {
        if (connected) {
            return billingHelper;
        }
        return null;
    }

    /**
     * The first call starts the thread; later calls only reset its interval and end its timed
     * wait.
     */
    public void startResumeWorker() {
        ResumeWorker worker = resumeWorker;
        if (worker == null) {
            (resumeWorker = new ResumeWorker()).start();
        } else {
            worker.resetInterval();
        }
    }

    private void resetWorker() {
        ResumeWorker worker = resumeWorker;
        if (worker != null) {
            worker.resetInterval();
        }
    }


    /**
     * Dispatches by method name. Unknown names, and queryItems calls whose first param is not a
     * String[], fall through to Component.invoke. For queryItems, params[0] is the sku array and
     * params[1] the item type, and the call blocks until details arrive.
     */
    @Override
    public Object invoke(final String method, Object... params) {
        if ("reConsumePurchased".equals(method)) {
            startResumeWorker();
            return null;
        }else if ("queryItems".equals(method)) {
            if (params != null && params.length > 0 && params[0] instanceof String[]) {
                return queryItems(params[1].toString(), (String[]) params[0]);
            }
        }else if("getUnHandledTransactions".equals(method)){
            return getUnHandledOrderIds();
        }else if("resetWorker".equals(method)){
            resetWorker();
            return null;
        } else if ("consumePurchased".equals(method)) {
            if (params != null && params.length > 0) {
                LLog.d(TAG,">>> consumePurchased ooap  start >>> ");
                consumePurchasedGifts((String[]) params[0], (String[]) params[1]);
            }
            return null;
        } else if ("refreshUnHandledPurchase".equals(method)){
            refreshUnHandledPurchases(true);
            return null;
        }
        return super.invoke(method, params);
    }

    @Override
    public void onDestroy() {
        // The interrupt ends ResumeWorker from either of its waits.
        if (resumeWorker != null && !resumeWorker.isInterrupted()) {
            resumeWorker.interrupt();
        }
        helperLock.writeLock().lock();
        LLog.d(TAG, "write locked...");
        try {
            // A helper still in setup is not disposed here, but the field is cleared either way.
            BillingHelper helper = getActiveHelper();
            if (helper != null) {
                helper.dispose();
            }
            billingHelper = null;
        } finally {
            helperLock.writeLock().unlock();
            LLog.d(TAG, "write unlocked...");
        }
    }

    /**
     * Blocks the caller until the details callback or onError notifies waitLock. The cache entry
     * for itemType is cleared first and then replaced with a new map as details arrive. Returns an
     * empty list at once when there are no skus or no helper.
     */
    private ArrayList<SkuItem> queryItems(final String itemType, final String[] skuList) {
        LLog.d(TAG, ">>> queryItems >>> "+itemType);
        final Object waitLock = new Object();
        final ArrayList<SkuItem> items = new ArrayList<SkuItem>();
        // Holding waitLock from before the query until wait() means a callback on another thread
        // can't notify before this thread is waiting.
        synchronized (waitLock) {
            BillingUpdateAdapter skuDetailsResponseListener = null;
            if (skuList != null && skuList.length > 0 && billingHelper != null) {
                if (skuDetailsCache.containsKey(itemType) || skuDetailsCache.get(itemType) != null) {
                    skuDetailsCache.get(itemType).clear();
                }
                final Map<String, SkuDetails> skuDetailsMap = new HashMap<String, SkuDetails>();
                skuDetailsResponseListener = new BillingUpdateAdapter() {
                    @Override
                    public void onSkuDetailsResponse(List<SkuDetails> skuDetailsList) {
                        if (skuDetailsList != null) {
                            for (SkuDetails skuDetails :
                                    skuDetailsList) {
                                if (skuDetails != null) {
                                    skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                                    items.add(new SkuItem(skuDetails.getSku(),skuDetails.getType(),skuDetails.getPrice(),skuDetails.getTitle(),skuDetails.getDescription(),skuDetails.getOriginalJson(),skuDetails.getPriceCurrencyCode(),String.valueOf(skuDetails.getPriceAmountMicros())));
                                    if (skuDetailsMap.size() > 0) {
                                        getSkuDetailsCache().put(itemType, skuDetailsMap);
                                    }
                                }
                            }
                        }
                        synchronized (waitLock) {
                            waitLock.notify();
                        }
                    }

                    @Override
                    public void onError(int responseCode, String debugMessage) {
                        synchronized (waitLock) {
                            waitLock.notify();
                        }
                    }


                };
                List<String> list = new ArrayList();
                list.addAll(Arrays.asList(skuList));
                if (billingHelper != null) {
                    billingHelper.querySkuDetails(list, itemType, skuDetailsResponseListener);
                }
                try {
                    waitLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return items;
            }
            return items;
        }
    }

    /**
     * Returns the live shared map, not a copy.
     */
    public static Map getSkuDetailsCache() {
        return skuDetailsCache;
    }

    public static List getSubscriptionPurchases() {
        return subscriptionPurchases;
    }
}
