package com.galnotra.sdk;

import com.android.billingclient.api.Purchase;

import java.util.List;

/** The callbacks of the pay manager's steps. */
public final class PurchaseNotifier {

    private PurchaseNotifier() {
    }

    /** The server's check of one purchase. */
    public interface PurchaseCallback {
        void onSuccess();

        void onFailure(int errCode, String msg);
    }

    /** One purchase consumed (or acknowledged). */
    public interface ConsumeCallback {
        void onConsumeFinished(Purchase purchase, PayStatus status);
    }

    /** Purchases consumed, with the status of each; both lists are null when nothing could be consumed. */
    public interface ConsumeMultiListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<PayStatus> statuses);
    }
}
