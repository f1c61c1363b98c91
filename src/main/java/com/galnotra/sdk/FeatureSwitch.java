package com.galnotra.sdk;

import com.galnotra.sdk.common.util.AppUtils;

/**
 * Answers whether a feature of the SDK is on. Debug comes from the runtime's settings (so a run
 * can turn it on); the other flags from their bool settings.
 */
public class FeatureSwitch {

    private static final FeatureSwitch INSTANCE = new FeatureSwitch();

    public static FeatureSwitch getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled(SdkInfoType type) {
        SdkManager manager = SdkManager.getInstance();
        if (type == SdkInfoType.TYPE_DEBUG) {
            return manager.getConfig() != null && manager.getConfig().isSDKDebug();
        }
        return Boolean.TRUE.equals(AppUtils.getConfigValue(manager.getContext(), type.configKey, false));
    }
}
