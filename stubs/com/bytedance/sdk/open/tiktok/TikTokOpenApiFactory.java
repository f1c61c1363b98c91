// Stand-in for the TikTok open SDK's TikTokOpenApiFactory (com.bytedance.sdk.open.tiktok), served
// only as an AAR; TikTok sign-in can't be had here (see api.TikTokOpenApi).
package com.bytedance.sdk.open.tiktok;

import android.app.Activity;

import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi;

public class TikTokOpenApiFactory {
    private static TikTokOpenConfig sConfig;

    public static boolean init(TikTokOpenConfig config) {
        sConfig = config;
        return config != null && config.clientKey != null && !config.clientKey.isEmpty();
    }

    /** Before init, its authorize refuses (there is no client key). */
    public static TikTokOpenApi create(Activity activity) {
        return new TikTokOpenApi(activity, sConfig == null ? null : sConfig.clientKey);
    }
}
