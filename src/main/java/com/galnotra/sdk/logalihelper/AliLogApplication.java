/*
 * Hands the log client its settings. loggerSDKInit gathers the per-run values into an ordered map
 * and passes it, with the log service address, to LogConfigSettingHelper, after which AliLogSender
 * starts sending lines. loggerUnInit clears the address, so lines given later are dropped. The
 * single instance holds no state of its own.
 */
package com.galnotra.sdk.logalihelper;

import android.app.Application;

import com.galnotra.sdk.logalihelper.helper.LogConfigSettingHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Starts and stops the SDK's log client.
 */
public class AliLogApplication {

    private static final AliLogApplication INSTANCE = new AliLogApplication();

    public static AliLogApplication getInstance() {
        return INSTANCE;
    }

    /** sdkHostUrl is the log service; the other values go with every line. */
    public void loggerSDKInit(Application application, String sdkHostUrl, String environment, String productCode,
            String channelId, String pID, String language, String sdkVersion, String logChannelId,
            String platformCode, boolean parkWayEnv) {
        // Insertion order is kept, so these fields lead every line in this order; parkWayEnv is
        // sent as the text true or false.
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("environment", environment);
        fields.put("product_code", productCode);
        fields.put("channel_id", channelId);
        fields.put("p_id", pID);
        fields.put("language", language);
        fields.put("sdk_version", sdkVersion);
        fields.put("log_channel_id", logChannelId);
        fields.put("platform_code", platformCode);
        fields.put("park_way_env", String.valueOf(parkWayEnv));
        LogConfigSettingHelper.getInstance().setup(sdkHostUrl, fields);
    }

    /**
     * Only the address is cleared; a later loggerSDKInit restores sending with fresh fields.
     */
    public void loggerUnInit() {
        LogConfigSettingHelper.getInstance().clear();
    }
}
