// Stand-in for the Adjust attribution SDK's AdjustConfig (com.adjust.sdk, 4.x API), served only as
// an AAR: keeps the settings handed to it.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    final Context context;
    final String appToken;
    final String environment;
    OnDeeplinkResponseListener onDeeplinkResponseListener;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setOnDeeplinkResponseListener(OnDeeplinkResponseListener onDeeplinkResponseListener) {
        this.onDeeplinkResponseListener = onDeeplinkResponseListener;
    }
}
