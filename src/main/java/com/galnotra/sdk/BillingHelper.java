/*
 * Owns one BillingClient, built with this object as its purchases-updated listener and with
 * pending purchases enabled. startSetup connects it, and the queries and flows expect that
 * connection. A purchase goes from launchPurchaseFlow, which stores its listener, through a
 * product lookup to launchBillingFlow; the client then reports the outcome to onPurchasesUpdated,
 * which forwards it to the stored listener. dispose drops that listener and ends the connection.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Collections;
import java.util.List;

/**
 * The pay manager's Google Play billing client: it connects, queries products and owned
 * purchases, launches a purchase flow and consumes or acknowledges a purchase, telling a
 * BillingUpdateListener of each. The end of a purchase flow, and a purchase becoming paid later,
 * go to the listener of the flow launched last.
 */
public class BillingHelper implements PurchasesUpdatedListener {

    private final BillingClient client;
    /**
     * Written on the caller's thread and read on the client's callback thread. Each new flow
     * replaces it, so an earlier flow's late outcome reaches the newest listener.
     */
    private volatile BillingUpdateListener purchaseListener;

    public BillingHelper(Context context) {
        client = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
    }

    /** onConnected runs once connected; the listener hears onSetupFinished either way. */
    public void startSetup(final Runnable onConnected, final BillingUpdateListener listener) {
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // onConnected runs only on OK, and before the listener hears, so work it starts is
                // already under way when onSetupFinished is called.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && onConnected != null) {
                    onConnected.run();
                }
                if (listener != null) {
                    listener.onSetupFinished(new PayStatus(billingResult.getResponseCode()));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A later disconnect comes through the same onSetupFinished with
                // SERVICE_DISCONNECTED, so a listener can hear it after an earlier success.
                if (listener != null) {
                    listener.onSetupFinished(new PayStatus(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED));
                }
            }
        });
    }

    /** Answers at once, on this thread; the response code is the first that is not OK. */
    public void queryPurchases(BillingUpdateListener listener) {
        Purchase.PurchasesResult inapp = client.queryPurchases(BillingClient.SkuType.INAPP);
        Purchase.PurchasesResult subs = client.queryPurchases(BillingClient.SkuType.SUBS);
        // The in-app code wins unless it is OK. In-app OK with subscriptions SERVICE_UNAVAILABLE
        // gives SERVICE_UNAVAILABLE; an in-app error gives that error whatever the subscriptions
        // returned.
        int code = inapp.getResponseCode() != BillingClient.BillingResponseCode.OK ? inapp.getResponseCode() : subs.getResponseCode();
        listener.onPurchasesQueried(code, inapp.getPurchasesList(), subs.getPurchasesList());
    }

    public void querySkuDetails(List<String> skus, String itemType, final BillingUpdateListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(itemType).build();
        client.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // Only OK delivers the list; any other code goes to onError with the client's
                // debug message.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    listener.onSkuDetailsResponse(skuDetailsList);
                } else {
                    listener.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }
        });
    }

    /** This billing API takes no developer payload: the purchase's own stays empty. */
    public void consumePurchase(String purchaseToken, String devPayload, final BillingUpdateListener listener) {
        client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(), new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String token) {
                listener.onConsumeFinished(token, billingResult);
            }
        });
    }

    public void acknowledgePurchase(final String purchaseToken, String devPayload, final BillingUpdateListener listener) {
        client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build(),
                new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        // Acknowledgement reports through onConsumeFinished too, with the token
                        // passed in, since its response carries none.
                        listener.onConsumeFinished(purchaseToken, billingResult);
                    }
                });
    }

    /**
     * Looks the product up, then launches the flow; a product the store doesn't offer, or a flow
     * that can't start, ends the flow at once with that response.
     */
    public void launchPurchaseFlow(final Activity activity, final String sku, String itemType, String devPayload,
            final BillingUpdateListener listener) {
        // Stored before the lookup so that the client's later purchase result finds this listener.
        purchaseListener = listener;
        querySkuDetails(Collections.singletonList(sku), itemType, new BillingUpdateAdapter() {
            @Override
            public void onSkuDetailsResponse(List<SkuDetails> skuDetailsList) {
                SkuDetails product = null;
                // If several entries match, the last one is kept; none matching yields a locally
                // built ITEM_UNAVAILABLE result.
                for (SkuDetails details : skuDetailsList) {
                    if (sku.equals(details.getSku())) {
                        product = details;
                    }
                }
                BillingResult result = product == null
                        ? BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE).build()
                        : client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(product).build());
                // OK only means the purchase screen opened; its outcome arrives later through
                // onPurchasesUpdated. Only a flow that failed to start is reported here, with the
                // looked-up product list.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    listener.onPurchasesUpdated(result, null, skuDetailsList);
                }
            }

            @Override
            public void onError(int responseCode, String debugMessage) {
                // A failed lookup is reported as a flow end carrying the lookup's code and
                // message, with no purchases or products.
                listener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(responseCode)
                        .setDebugMessage(debugMessage).build(), null, null);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Read once into a local, so a dispose between the check and the call can't turn it null.
        BillingUpdateListener listener = purchaseListener;
        if (listener != null) {
            // The client's update carries no product details, so the third argument is null.
            listener.onPurchasesUpdated(billingResult, purchases, null);
        }
    }

    public void dispose() {
        // Cleared before ending the connection, so an update that arrives afterwards is dropped.
        purchaseListener = null;
        client.endConnection();
    }
}
