package com.galnotra.sdk;

/**
 * Hears the SDK's results, each as {type, values...} (see SDKBroadCastReceiver for the types and
 * their values), on the main thread. The game adds it with LilithSDK.addSDKObserver.
 */
public abstract class SDKObserver extends AsyncUpdater {
}
