/*
 * Adds the device's Android id, advertising id and model to the params, then runs the request.
 * Both steps run as one task on the runtime's single request thread, so the ids are looked up off
 * the caller's thread and are in the map before the request reads it.
 */
package com.galnotra.sdk;

import android.content.Context;

import com.galnotra.sdk.common.util.DeviceUtils;

import java.util.Map;

/**
 * Adds the device's ids to a request's params off the main thread, then runs the request.
 */
public final class RequestExecutor {

    private RequestExecutor() {
    }

    public static void execute(final Map<String, String> params, final Context context, final Runnable request) {
        SdkManager.getInstance().getRequestQueue().enqueue(params, new Runnable() {
            @Override
            public void run() {
                // Values the caller already put under these keys win, and a lookup that gives null
                // adds nothing.
                putIfAbsent(params, SdkConstants.ApiConstants.deviceId2Key, DeviceUtils.getAndroidId(context));
                putIfAbsent(params, SdkConstants.ApiConstants.deviceId1Key, DeviceUtils.getGoogleAdId(context));
                putIfAbsent(params, SdkConstants.ApiConstants.deviceModelKey, DeviceUtils.INSTANCE.getDeviceModel());
                request.run();
            }
        });
    }

    private static void putIfAbsent(Map<String, String> params, String key, String value) {
        if (!params.containsKey(key) && value != null) {
            params.put(key, value);
        }
    }
}
