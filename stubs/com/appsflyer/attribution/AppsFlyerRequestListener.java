// Stand-in for the AppsFlyer SDK's AppsFlyerRequestListener (com.appsflyer.attribution), served only
// as an AAR.
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String description);
}
