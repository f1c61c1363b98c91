// Stand-in for the TikTok open SDK's TikTokOpenConfig (com.bytedance.sdk.open.tiktok), served only
// as an AAR: the app's client key.
package com.bytedance.sdk.open.tiktok;

public class TikTokOpenConfig {
    final String clientKey;

    public TikTokOpenConfig(String clientKey) {
        this.clientKey = clientKey;
    }
}
