/*
 * Keeps a cached snapshot of the network state and, on each connectivity broadcast, replaces it
 * with a fresh query. It then passes both the old and the new snapshot to the listener as event
 * 101.
 */
package com.galnotra.sdk.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galnotra.sdk.SdkEventListener;
import com.galnotra.sdk.SdkManager;
import com.galnotra.sdk.common.util.DeviceUtils;

/**
 * 网络接收器
 *         net change 通知
 */
public class NetworkInfoReceiver extends BroadcastReceiver {
    public SdkEventListener callback;
    //网络信息
    public NetworkInfo networkInfo;

    public NetworkInfoReceiver(SdkEventListener callback) {
        this.callback = callback;
    }

    /**
     * Reads through the SdkManager singleton's context, so that context must be set before this is
     * called.
     */
    public void refreshNetworkInfo() {
        networkInfo = DeviceUtils.getNetworkInfo(SdkManager.getInstance().getContext());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // Saves the previous snapshot before the refresh overwrites the field. On the
                // first broadcast it is null unless refreshNetworkInfo ran beforehand.
                NetworkInfo currentNetworkInfo = networkInfo;
                refreshNetworkInfo();
                callback.onEvent(new Object[]{101, currentNetworkInfo, networkInfo});
            }
        }
    }


}
