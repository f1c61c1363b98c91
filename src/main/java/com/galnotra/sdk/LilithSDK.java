package com.galnotra.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.galnotra.sdk.base.model.ConfigParmsInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.AppUtils;

/**
 * The SDK's entry in the game's process. What is here is what the runtime's helpers (LLog,
 * AppUtils, SharedPrefs) read: the process the code runs in, the application, the settings and
 * the signed-in user, and the trace-log route.
 */
public class LilithSDK {

    private static final LilithSDK INSTANCE = new LilithSDK();

    private volatile ConfigParmsInfo configParmsInfo;

    public static LilithSDK getInstance() {
        return INSTANCE;
    }

    public Application getApplication() {
        Context context = SdkManager.getInstance().getContext();
        return context instanceof Application ? (Application) context : null;
    }

    /** The main process is the one named after the package. */
    public boolean isMainProcess() {
        Context context = SdkManager.getInstance().getContext();
        if (context == null) {
            return true;
        }
        String name = Build.VERSION.SDK_INT >= 28 ? Application.getProcessName() : AppUtils.getRunningProcessName(context);
        return name == null || name.equals(context.getPackageName());
    }

    public boolean isSDKProcess() {
        return !isMainProcess();
    }

    /** The settings the SDK process sent over, else the runtime's own. */
    public ConfigParmsInfo getConfigParmsInfo() {
        ConfigParmsInfo info = configParmsInfo;
        return info != null ? info : SdkManager.getInstance().getConfigParmsInfo();
    }

    public void setConfigParmsInfo(ConfigParmsInfo configParmsInfo) {
        this.configParmsInfo = configParmsInfo;
    }

    public String getAppId() {
        ConfigParmsInfo info = getConfigParmsInfo();
        return info == null ? null : info.getAppId();
    }

    public User queryCurrentUser() {
        Component account = SdkManager.getInstance().getComponent(ManagerCenter.COMPONENT_USER);
        return account instanceof AccountComponent ? ((AccountComponent) account).getUser() : null;
    }

    /** To the SDK's own log (reporter 14 of the report hub). level: 0 info, 1 error, 2 debug. */
    public void reportTraceLog(String eventName, int level, String info) {
        BaseComponentCenter<Reporter> reporters = SdkManager.getInstance().getReporterCenter();
        Reporter reporter = reporters == null ? null : reporters.getComponent(14);
        if (reporter != null) {
            reporter.reportTraceLog(eventName, "", level, info);
        }
    }
}
