/*
 * Builds the SDK's settings once, from named entries in the app's resources, through fromSettings;
 * nothing else here reads them. The server address, ids, page links and flags are held as plain
 * strings and booleans, so the object serializes as it stands. Most values are fixed once read,
 * and only five setters let later code replace a value. A key that is not configured leaves its
 * string null and its flag false, so every reader of a getter must cope with null.
 */
package com.galnotra.sdk.base.model;

import android.content.Context;

import com.galnotra.sdk.SdkConstants;
import com.galnotra.sdk.common.util.AppUtils;

import java.io.Serializable;

/**
 * The SDK's settings: where its server is, the ids it reports, the pages it links to and its
 * flags. They ship in res/values/lilith_sdk_config.xml and are read from there by name.
 */
public class ConfigParmsInfo implements Serializable {

    /**
     * Null when the resources carry no host entry, as every string field here is when its key is
     * missing.
     */
    private String sdkHostUrl;
    private String appId;
    private String gameId;
    private String channelId;
    private String packName;
    private String googleClientId;
    private String appFlyerToken;
    private String termUrl;
    private String privacyUrl;
    private String userRuleUrl;
    private String twitterCallbackUrl;
    private String twitterAuthenticateUrl;
    private String faceOpenApiAppId;
    /**
     * These four flags default to false; only a configured true turns one on.
     */
    private boolean sdkDebug;
    private boolean foreign;
    private boolean sdkTraceLogReport;
    private boolean parkWayEnvState;
    private String linkHostUrl;
    private String facebookAppId;
    private String paySsionSecretKey;
    private String googleConversionId;
    private String adjustAppToken;
    private String gdtAppKey;
    private String gdtAppId;
    private String toutiaoAppId;
    private String kuaishouAppId;
    private String kuaishouAppName;
    /**
     * One flag per reporter; each is false unless its entry is set to true.
     */
    private boolean facebookReport;
    private boolean appsFlyerReport;
    private boolean playPhoneReport;
    private boolean adwordsReport;
    private boolean adjustReport;
    private boolean gdtReport;
    private boolean touTiaoReport;
    private boolean kuaishouReport;
    private boolean fireBaseReport;
    private boolean baiduReport;

    /**
     * Each string is looked up with a null default and each flag with a false default, so a partly
     * configured app still gets an object, never an exception from a missing key. The plain
     * constructor leaves everything null and false, so this is the way to get filled settings.
     */
    public static ConfigParmsInfo fromSettings(Context context) {
        ConfigParmsInfo info = new ConfigParmsInfo();
        // Some keys are written inline and others come from SdkConstants.ConfigKeys; a renamed
        // resource entry must be matched in whichever of the two holds it.
        info.sdkHostUrl = AppUtils.getConfigValue(context, "lilith_sdk_host_url", (String) null);
        info.appId = AppUtils.getConfigValue(context, SdkConstants.ConfigKeys.appId, (String) null);
        info.gameId = AppUtils.getConfigValue(context, SdkConstants.ConfigKeys.gameId, (String) null);
        info.channelId = AppUtils.getConfigValue(context, "lilith_sdk_channel_id", (String) null);
        info.packName = AppUtils.getConfigValue(context, "lilith_sdk_pack_name", (String) null);
        info.googleClientId = AppUtils.getConfigValue(context, SdkConstants.ConfigKeys.googleServerClientId, (String) null);
        info.appFlyerToken = AppUtils.getConfigValue(context, SdkConstants.ConfigKeys.appsFlyerToken, (String) null);
        info.termUrl = AppUtils.getConfigValue(context, SdkConstants.ConfigKeys.protocolTermsUrl, (String) null);
        info.privacyUrl = AppUtils.getConfigValue(context, SdkConstants.ConfigKeys.protocolPrivateUrl, (String) null);
        info.userRuleUrl = AppUtils.getConfigValue(context, SdkConstants.ConfigKeys.protocolManagerUrl, (String) null);
        info.twitterCallbackUrl = AppUtils.getConfigValue(context, "lilith_sdk_twitter_callback_url", (String) null);
        // The only string here with a non-null fallback: without a configured entry it takes
        // SdkConstants.TwitterOAuth.authenticateUrl.
        info.twitterAuthenticateUrl = AppUtils.getConfigValue(context, "lilith_sdk_twitter_authenticate_url", SdkConstants.TwitterOAuth.authenticateUrl);
        info.faceOpenApiAppId = AppUtils.getConfigValue(context, "lilith_sdk_face_app_id", (String) null);
        // Boolean.TRUE.equals is false for null and for any value that is not TRUE, so an odd
        // lookup result reads as false rather than throwing on unboxing.
        info.sdkDebug = Boolean.TRUE.equals(AppUtils.getConfigValue(context, SdkConstants.ConfigKeys.isDebug, false));
        info.foreign = Boolean.TRUE.equals(AppUtils.getConfigValue(context, SdkConstants.ConfigKeys.isForeign, false));
        info.sdkTraceLogReport = Boolean.TRUE.equals(AppUtils.getConfigValue(context, SdkConstants.ConfigKeys.reportTrac, false));
        info.parkWayEnvState = Boolean.TRUE.equals(AppUtils.getConfigValue(context, "lilith_sdk_park_way_env", false));
        info.linkHostUrl = AppUtils.getConfigValue(context, "lilith_sdk_link_host_url", (String) null);
        // the reporters' keys, and whether each reports (ReporterCenter.isReporterEnabled)
        info.facebookAppId = AppUtils.getMetaValue(context, SdkConstants.ConfigKeys.facebookApplicationIdKey, String.class, null);
        // A secret key read like any other setting, so anyone holding the resources can read it.
        info.paySsionSecretKey = AppUtils.getConfigValue(context, SdkConstants.ConfigKeys.playphoneSecretKey, (String) null);
        info.googleConversionId = AppUtils.getConfigValue(context, SdkConstants.ConfigKeys.adwordsConversionId, (String) null);
        info.adjustAppToken = AppUtils.getConfigValue(context, SdkConstants.ConfigKeys.adjustAppToken, (String) null);
        info.gdtAppKey = AppUtils.getConfigValue(context, SdkConstants.ConfigKeys.gdtAppSecret, (String) null);
        info.gdtAppId = AppUtils.getConfigValue(context, SdkConstants.ConfigKeys.gdtAppId, (String) null);
        info.toutiaoAppId = AppUtils.getConfigValue(context, SdkConstants.ConfigKeys.toutiaoAppId, (String) null);
        info.kuaishouAppId = AppUtils.getConfigValue(context, SdkConstants.ConfigKeys.kuaishouAppId, (String) null);
        info.kuaishouAppName = AppUtils.getConfigValue(context, SdkConstants.ConfigKeys.kuaishouName, (String) null);
        // From here on the values are the reporters' switches, each read with the same null-safe
        // comparison as the flags above.
        info.facebookReport = Boolean.TRUE.equals(AppUtils.getConfigValue(context, "lilith_sdk_report_facebook", false));
        info.appsFlyerReport = Boolean.TRUE.equals(AppUtils.getConfigValue(context, "lilith_sdk_report_apps_flyer", false));
        info.playPhoneReport = Boolean.TRUE.equals(AppUtils.getConfigValue(context, "lilith_sdk_report_play_phone", false));
        info.adwordsReport = Boolean.TRUE.equals(AppUtils.getConfigValue(context, "lilith_sdk_report_adwords", false));
        info.adjustReport = Boolean.TRUE.equals(AppUtils.getConfigValue(context, "lilith_sdk_report_adjust", false));
        info.gdtReport = Boolean.TRUE.equals(AppUtils.getConfigValue(context, "lilith_sdk_report_gdt", false));
        info.touTiaoReport = Boolean.TRUE.equals(AppUtils.getConfigValue(context, "lilith_sdk_report_toutiao", false));
        info.kuaishouReport = Boolean.TRUE.equals(AppUtils.getConfigValue(context, "lilith_sdk_report_kuaishou", false));
        info.fireBaseReport = Boolean.TRUE.equals(AppUtils.getConfigValue(context, "lilith_sdk_report_firebase", false));
        info.baiduReport = Boolean.TRUE.equals(AppUtils.getConfigValue(context, "lilith_sdk_report_baidu", false));
        // The object is returned filled in; later changes go only through the setters.
        return info;
    }

    /**
     * Returns whatever was read or last set; the setter below takes null as well.
     */
    public String getSdkHostUrl() {
        return sdkHostUrl;
    }

    public void setSdkHostUrl(String sdkHostUrl) {
        this.sdkHostUrl = sdkHostUrl;
    }

    /**
     * Null when the app id entry is missing.
     */
    public String getAppId() {
        return appId;
    }

    public String getGameId() {
        return gameId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getPackName() {
        return packName;
    }

    public String getGoogleClientId() {
        return googleClientId;
    }

    public String getAppFlyerToken() {
        return appFlyerToken;
    }

    /**
     * Replaces the token read from resources for the rest of the object's life.
     */
    public void setAppFlyerToken(String appFlyerToken) {
        this.appFlyerToken = appFlyerToken;
    }

    public String getTermUrl() {
        return termUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public String getUserRuleUrl() {
        return userRuleUrl;
    }

    public String getTwitterCallbackUrl() {
        return twitterCallbackUrl;
    }

    /** Twitter's authorise page (a run may point it at a stand-in). */
    public String getTwitterAuthenticateUrl() {
        return twitterAuthenticateUrl;
    }

    /**
     * Overrides the default or configured page taken in fromSettings.
     */
    public void setTwitterAuthenticateUrl(String twitterAuthenticateUrl) {
        this.twitterAuthenticateUrl = twitterAuthenticateUrl;
    }

    public String getFaceOpenApiAppId() {
        return faceOpenApiAppId;
    }

    /**
     * False unless configured true or turned on through setSDKDebug.
     */
    public boolean isSDKDebug() {
        return sdkDebug;
    }

    /**
     * Changes only this object; the resources keep their value.
     */
    public void setSDKDebug(boolean sdkDebug) {
        this.sdkDebug = sdkDebug;
    }

    public boolean isForeign() {
        return foreign;
    }

    public boolean isSDKTraceLogReport() {
        return sdkTraceLogReport;
    }

    /**
     * Read like the other flags: false unless its entry is true.
     */
    public boolean isParkWayEnvState() {
        return parkWayEnvState;
    }

    /** The share link server (ShareLinkHelper); empty: the SDK's own link host. */
    public String getLinkHostUrl() {
        return linkHostUrl;
    }

    /**
     * Setting null or an empty string leaves the choice to the caller that reads it.
     */
    public void setLinkHostUrl(String linkHostUrl) {
        this.linkHostUrl = linkHostUrl;
    }

    /**
     * The one value taken through getMetaValue rather than getConfigValue, so it is configured in
     * a different place from the rest.
     */
    public String getFacebookAppId() {
        return facebookAppId;
    }

    /**
     * Null when no secret key is configured.
     */
    public String getPaySsionSecretKey() {
        return paySsionSecretKey;
    }

    public String getGoogleConversionId() {
        return googleConversionId;
    }

    public String getAdjustAppToken() {
        return adjustAppToken;
    }

    public String getGdtAppKey() {
        return gdtAppKey;
    }

    public String getGdtAppId() {
        return gdtAppId;
    }

    public String getToutiaoAppId() {
        return toutiaoAppId;
    }

    public String getKuaishouAppId() {
        return kuaishouAppId;
    }

    public String getKuaishouAppName() {
        return kuaishouAppName;
    }

    /**
     * Each reporter getter returns the flag read in fromSettings; none has a setter, so a
     * reporter's switch cannot change after loading.
     */
    public boolean isFacebookReport() {
        return facebookReport;
    }

    public boolean isAppsFlyerReport() {
        return appsFlyerReport;
    }

    public boolean isPlayPhoneReport() {
        return playPhoneReport;
    }

    public boolean isAdwordsReport() {
        return adwordsReport;
    }

    public boolean isAdjustReport() {
        return adjustReport;
    }

    public boolean isGDTReport() {
        return gdtReport;
    }

    public boolean isTouTiaoReport() {
        return touTiaoReport;
    }

    public boolean isKuaishouReport() {
        return kuaishouReport;
    }

    public boolean isFireBaseReport() {
        return fireBaseReport;
    }

    /**
     * Like every reporter flag, false when the entry is missing.
     */
    public boolean isBaiduReport() {
        return baiduReport;
    }
}
