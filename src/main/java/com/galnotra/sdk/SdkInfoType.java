/*
 * Names the SDK's feature flags. Each constant carries the settings key of its bool, taken from
 * SdkConstants.ConfigKeys, so code that has a constant can look up its value.
 */
package com.galnotra.sdk;

/**
 * The SDK's feature flags, each read from the bool setting of its name.
 */
public enum SdkInfoType {
    TYPE_DEBUG(SdkConstants.ConfigKeys.isDebug),
    TYPE_IS_VIETNAM(SdkConstants.ConfigKeys.isVietnam),
    TYPE_IS_VIETNAM_PB(SdkConstants.ConfigKeys.isVietnamPb),
    TYPE_SHOW_LILITH_BAN_LOGO(SdkConstants.ConfigKeys.showLilith),
    TYPE_INFO_SDK_HIDE_LOGO(SdkConstants.ConfigKeys.hideLogo),
    TYPE_INFO_SDK_SHOW_ORI_PROTOCOL(SdkConstants.ConfigKeys.showOriProtocol),
    TYPE_INFO_SDK_SHOW_PROTOCOL_EN(SdkConstants.ConfigKeys.showProtocolEn),
    TYPE_INFO_SDK_SHOW_TERM_VIEW_BY_SERVER(SdkConstants.ConfigKeys.showTermViewByServer);

    /**
     * The key the flag is read under in the SDK's settings.
     */
    public final String configKey;

    SdkInfoType(String configKey) {
        this.configKey = configKey;
    }
}
