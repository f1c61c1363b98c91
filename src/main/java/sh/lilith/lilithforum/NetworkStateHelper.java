package sh.lilith.lilithforum;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galnotra.sdk.common.util.DeviceUtils;

/**
 * The device's network state as the forum page gets it.
 */
public class NetworkStateHelper {

    public enum NetworkState {
        NONE("none"), WIFI("wifi"), MOBILE("mobile"), OTHER("other");

        public final String state;

        NetworkState(String state) {
            this.state = state;
        }

        public String getState() {
            return state;
        }
    }

    /**
     * The state of the active network; with connectedOnly a network that is not connected counts
     * as none.
     */
    public static NetworkState getNetworkState(Context context, boolean connectedOnly) {
        NetworkInfo info = DeviceUtils.getNetworkInfo(context);
        if (info == null || (connectedOnly && !info.isConnected())) return NetworkState.NONE;
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkState.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkState.MOBILE;
            default:
                return NetworkState.OTHER;
        }
    }
}
