/*
 * Static lookups that read the device or package each time they are called, with nothing cached,
 * and each return a string for the page.
 */
package sh.lilith.lilithpsp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Device and app facts that the support page gets in its URL.
 */
public class SdkInfo {
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Gives an empty string rather than throwing when the package can't be found under its own
     * name.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * "wifi", "mobile" or "none".
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like having no active network, so the result
        // is "none".
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than wifi is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
