package sh.lilithgame.hgame.tools;

import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;

import sh.lilithgame.hgame.IPlatform;

/**
 * The SDK's device facts (DeviceUtils, AppUtils) for the game's own device report, with the game's
 * activity as their context.
 */
public class HDeviceUtils {

    /** In kB, as /proc/meminfo gives it. */
    public static long getTotalMemorySize() {
        return DeviceUtils.getTotalMemorySize();
    }

    public static String getAndroidId() {
        return DeviceUtils.getAndroidId(IPlatform.getInstance().getActivity());
    }

    public static String getCPUModel() {
        return DeviceUtils.getCPUModel();
    }

    public static String getDeviceModel() {
        return DeviceUtils.getDeviceModel();
    }

    public static String getOSVersion() {
        return DeviceUtils.getOSVersion();
    }

    public static String getChannelID() {
        return AppUtils.getChannelID(IPlatform.getInstance().getActivity());
    }
}
