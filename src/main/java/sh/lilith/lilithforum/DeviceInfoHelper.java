package sh.lilith.lilithforum;

import android.content.Context;

import com.galnotra.sdk.common.util.DeviceUtils;

/**
 * The device facts that the forum page asks for; the SDK's DeviceUtils gives them.
 */
public class DeviceInfoHelper {
    public static String getBrand() {
        return DeviceUtils.getDeviceBrand();
    }

    public static String getModel() {
        return DeviceUtils.getDeviceModel();
    }

    public static String getDeviceType(Context context) {
        return DeviceUtils.getDeviceType(context);
    }

    public static String getOsVersion() {
        return DeviceUtils.getOSVersion();
    }

    public static String getAndroidId(Context context) {
        return DeviceUtils.getAndroidId(context);
    }

    /** May block while the ad id is fetched: call it off the main thread. */
    public static String getGoogleAid(Context context) {
        return DeviceUtils.getGoogleAdId(context);
    }
}
