package sh.lilith.lilithpsp;

import android.content.Context;

/**
 * The player-support session and server settings, one shared instance. Its fields are plain public
 * fields, filled by LilithPSP.
 */
public class PspConfig {
    /**
     * A run or test on this machine sets this system property to point the support servers (page,
     * user service) at a stand-in; otherwise the hosts come from the lilithpsp_config resources.
     */
    public static final String BASE_URL_PROPERTY = "lilithpsp.base_url";

    public static final PspConfig INSTANCE = new PspConfig();

    public boolean farLight;
    public boolean privacyAccepted;
    public String appId;
    public String appUid;
    public String appToken;
    public String roleId;
    public String locale;
    public String pspAppId;
    public String extInfo;
    public String platName;
    public boolean debug;
    public boolean parkSdkDebug;
    public String baseUrl;

    public static PspConfig get() {
        return INSTANCE;
    }

    public static PspConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Picks the support server: the far-light deployment when farLight is set, else the default one.
     */
    public void load(Context context) {
        int host = farLight ? R.string.lilithpsp_far_light_base_url : R.string.lilithpsp_base_url;
        baseUrl = System.getProperty(BASE_URL_PROPERTY, context.getString(host));
    }

    /**
     * The support page's URL, also the host of the user service; null until load() has run.
     */
    public String getBaseUrl() {
        return baseUrl;
    }
}
