package com.galnotra.sdk;

import android.os.Bundle;

/**
 * The answer to a query the game makes of the SDK, e.g. the products' details under "skus".
 */
public interface SDKRemoteCallback {

    void onCallback(boolean success, int errorCode, Bundle result);
}
