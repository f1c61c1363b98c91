// Stand-in for the Adjust attribution SDK's OnDeeplinkResponseListener (com.adjust.sdk, 4.x API),
// served only as an AAR.
package com.adjust.sdk;

import android.net.Uri;

public interface OnDeeplinkResponseListener {
    boolean launchReceivedDeeplink(Uri deeplink);
}
