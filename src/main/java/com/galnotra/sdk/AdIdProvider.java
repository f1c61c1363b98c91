/*
 * Turns the platform's callback-based advertising-id request into a blocking call: a latch waits
 * for the answer and an AtomicReference carries it back to the caller's thread. An old platform,
 * no manager, an error, no answer in time or any throwable gives null.
 */
package com.galnotra.sdk;

import android.adservices.adid.AdId;
import android.adservices.adid.AdIdManager;
import android.content.Context;
import android.os.Build;
import android.os.OutcomeReceiver;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The device's advertising id, as the platform's AdServices gives it (Android 13 and later).
 * Blocks for up to a second, so call it off the main thread; null when there is none.
 */
public final class AdIdProvider {

    /**
     * An immutable pair of the advertising id and the user's limit-ad-tracking setting.
     */
    public static final class Info {
        private final String adId;
        private final boolean limitAdTracking;

        Info(String adId, boolean limitAdTracking) {
            this.adId = adId;
            this.limitAdTracking = limitAdTracking;
        }

        public String getAdId() {
            return adId;
        }

        public boolean isLimitAdTracking() {
            return limitAdTracking;
        }
    }

    private AdIdProvider() {
    }

    public static Info getInfo(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return null;
        }
        try {
            AdIdManager manager = context.getSystemService(AdIdManager.class);
            if (manager == null) {
                return null;
            }
            // The callback runs on TaskExecutor's executor, not on this thread; the reference
            // hands the id across, and the latch opens on either a result or an error.
            final AtomicReference<AdId> result = new AtomicReference<>();
            final CountDownLatch done = new CountDownLatch(1);
            manager.getAdId(TaskExecutor.getExecutor(), new OutcomeReceiver<AdId, Exception>() {
                @Override
                public void onResult(AdId adId) {
                    result.set(adId);
                    done.countDown();
                }

                @Override
                public void onError(Exception error) {
                    done.countDown();
                }
            });
            // await's return value is ignored: after one second without an answer, result is still
            // empty and null comes back.
            done.await(1, TimeUnit.SECONDS);
            AdId adId = result.get();
            return adId == null ? null : new Info(adId.getAdId(), adId.isLimitAdTrackingEnabled());
        } catch (Throwable e) {
            return null;
        }
    }
}
