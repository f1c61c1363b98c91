// Stand-in for Google Play Billing's BillingClient (com.android.billingclient.api, v3 API), served
// only as an AAR; billing can't be had here. It connects at once and gives the product details of
// the products set up with setUpProduct (by a run or a test). Every purchase flow answers with a
// pending, unpaid purchase, which can't be consumed or acknowledged; only a test's own call to
// payPendingPurchasesForTest makes it paid. Nothing else makes a purchase paid. Listeners hear
// back on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    private static final Map<String, SkuDetails> sProducts = Collections.synchronizedMap(new LinkedHashMap<String, SkuDetails>());
    /** Purchases not consumed, by purchase token, and the listener of the client that made each. */
    private static final Map<String, Purchase> sPurchases = Collections.synchronizedMap(new LinkedHashMap<String, Purchase>());
    private static final Map<String, PurchasesUpdatedListener> sBuyers = Collections.synchronizedMap(new LinkedHashMap<String, PurchasesUpdatedListener>());

    private final Context mContext;
    private final PurchasesUpdatedListener mListener;
    private volatile boolean mReady;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        mContext = context;
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context mContext;
        private PurchasesUpdatedListener mListener;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even with no listener and without enablePendingPurchases; the real v3 build
         * throws IllegalArgumentException in both cases.
         */
        public BillingClient build() {
            return new BillingClient(mContext, mListener);
        }
    }

    /** Offers a product, replacing one with the same id. */
    public static void setUpProduct(SkuDetails details) {
        sProducts.put(details.getSku(), details);
    }

    /** Tests only: the pending purchases of the product become paid, and their makers hear of it. */
    public static void payPendingPurchasesForTest(String sku) {
        for (Purchase purchase : new ArrayList<>(sPurchases.values())) {
            if (purchase.getSku().equals(sku) && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                try {
                    JSONObject json = new JSONObject(purchase.getOriginalJson()).put("purchaseState", 0);
                    Purchase paid = new Purchase(json.toString(), sign(json.toString()));
                    sPurchases.put(paid.getPurchaseToken(), paid);
                    PurchasesUpdatedListener buyer = sBuyers.get(paid.getPurchaseToken());
                    if (buyer != null) {
                        post(buyer, result(BillingResponseCode.OK, ""), Collections.singletonList(paid));
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /**
     * Ready at once and always OK, where the real client can report a failed setup; this stub also
     * never calls onBillingServiceDisconnected.
     */
    public void startConnection(final BillingClientStateListener listener) {
        mReady = true;
        main().post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        mReady = false;
    }

    public boolean isReady() {
        return mReady;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.mSkus) {
            SkuDetails details = sProducts.get(sku);
            if (details != null && details.getType().equals(params.mType)) {
                found.add(details);
            }
        }
        final BillingResult result = mReady ? result(BillingResponseCode.OK, "") : disconnected();
        main().post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result, mReady ? found : null);
            }
        });
    }

    /**
     * The flow gives the client's listener a pending purchase, replacing an unpaid one of the same
     * product: nothing is paid here. A paid one not yet consumed answers ITEM_ALREADY_OWNED.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!mReady) {
            return disconnected();
        }
        SkuDetails details = params.mSkuDetails;
        if (details == null || !sProducts.containsKey(details.getSku())) {
            return result(BillingResponseCode.ITEM_UNAVAILABLE, "Unknown product");
        }
        for (Purchase earlier : new ArrayList<>(sPurchases.values())) {
            if (earlier.getSku().equals(details.getSku())) {
                if (earlier.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    post(mListener, result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned"), null);
                    return result(BillingResponseCode.OK, "");
                }
                sPurchases.remove(earlier.getPurchaseToken());
                sBuyers.remove(earlier.getPurchaseToken());
            }
        }
        String token = UUID.randomUUID().toString();
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA.standin-" + token.substring(0, 8))
                    .put("packageName", mContext.getPackageName())
                    .put("productId", details.getSku())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 2)
                    .put("purchaseToken", token)
                    .put("developerPayload", "");
            Purchase purchase = new Purchase(json.toString(), sign(json.toString()));
            sPurchases.put(token, purchase);
            sBuyers.put(token, mListener);
            post(mListener, result(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result(BillingResponseCode.OK, "");
    }

    /** The purchases of that type that are not consumed, pending ones included. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!mReady) {
            return new Purchase.PurchasesResult(disconnected(), null);
        }
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : new ArrayList<>(sPurchases.values())) {
            SkuDetails details = sProducts.get(purchase.getSku());
            if (details != null && details.getType().equals(skuType)) {
                purchases.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), purchases);
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.mPurchaseToken;
        final BillingResult result = settle(token);
        if (result.getResponseCode() == BillingResponseCode.OK) {
            sPurchases.remove(token);
            sBuyers.remove(token);
        }
        main().post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result, token);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final BillingResult result = settle(params.mPurchaseToken);
        main().post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    /** Only a paid purchase can be consumed or acknowledged. */
    private BillingResult settle(String token) {
        if (!mReady) {
            return disconnected();
        }
        Purchase purchase = token == null ? null : sPurchases.get(token);
        if (purchase == null || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return result(BillingResponseCode.ITEM_NOT_OWNED, "Purchase is not paid or not owned");
        }
        return result(BillingResponseCode.OK, "");
    }

    /** The store signs a purchase's JSON; here, its SHA-256 digest in Base64. */
    private static String sign(String json) {
        try {
            // The real store's signature is RSA, so checking this digest against the app's Play
            // public key fails.
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
    }

    private static void post(final PurchasesUpdatedListener listener, final BillingResult result, final List<Purchase> purchases) {
        if (listener == null) {
            return;
        }
        main().post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result, purchases);
            }
        });
    }
}
