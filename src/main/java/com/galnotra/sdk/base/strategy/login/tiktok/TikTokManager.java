/*
 * Initialises the TikTok open SDK after the base strategy's own init. It reads
 * lilith_sdk_tiktok_client_id from the app configuration and, when that value is non-empty, passes
 * it to TikTokOpenApiFactory.init, the factory from which TikTokLoginStrategy.login creates its
 * API object.
 */
package com.galnotra.sdk.base.strategy.login.tiktok;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.open.tiktok.TikTokOpenApiFactory;
import com.bytedance.sdk.open.tiktok.TikTokOpenConfig;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SdkManager;
import com.galnotra.sdk.base.strategy.login.TikTokBaseStrategy;
import com.galnotra.sdk.common.util.AppUtils;

public class TikTokManager extends TikTokBaseStrategy {

    public static final String TAG = "TikTokManager";

    @Override
    public void init() {
        super.init();

        // In the SDK process the SdkManager context is used, otherwise the application; a null
        // context is only logged and is still passed to the config lookup.
        Context context = LilithSDK.getInstance().isSDKProcess() ? SdkManager.getInstance().getContext() : LilithSDK.getInstance().getApplication();
        if (context == null) {
            Log.e(TAG, "init: TikTokManager context is null");
        }

        String tiktokClientKey = AppUtils.getConfigValue(context, "lilith_sdk_tiktok_client_id", "");
        // An empty key skips factory initialisation and only logs an error.
        if (!TextUtils.isEmpty(tiktokClientKey)) {
            TikTokOpenConfig tiktokOpenConfig = new TikTokOpenConfig(tiktokClientKey);
            TikTokOpenApiFactory.init(tiktokOpenConfig);
        } else {
            Log.e(TAG, "init: tiktokClientKey is null, please insert lilith_sdk_tiktok_client_id in lilith_sdk_meta_info.xml");
        }
    }
}
