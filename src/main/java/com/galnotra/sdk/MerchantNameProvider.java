/*
 * Returns the merchant name from one of two string resources, chosen by whether a logo feature
 * switch is enabled in FeatureSwitch.
 */
package com.galnotra.sdk;

public class MerchantNameProvider {
    public static String getMerchantName() {
        String merchantName;
        if (FeatureSwitch.getInstance().isEnabled(SdkInfoType.TYPE_SHOW_LILITH_BAN_LOGO)) {
            merchantName = SdkManager.getInstance().getContext().getString(R.string.lilith_sdk_abroad_merchant_name_banana_dog);
        } else {
            merchantName = SdkManager.getInstance().getContext().getString(R.string.lilith_sdk_abroad_merchant_name_lilith);
        }
        return merchantName;
    }
}
