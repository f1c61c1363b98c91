package com.galnotra.sdk.logalihelper.helper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The log client's settings: the log service's address and the fields every line carries, given
 * by AliLogApplication.loggerSDKInit, and this run's log session id (also sent with each request
 * to the SDK server, so its lines and the server's can be matched).
 */
public class LogConfigSettingHelper {

    private static final LogConfigSettingHelper INSTANCE = new LogConfigSettingHelper();

    private final String logSessionId = UUID.randomUUID().toString().replace("-", "");
    private volatile String host;
    private volatile Map<String, String> commonFields = new LinkedHashMap<>();

    public static LogConfigSettingHelper getInstance() {
        return INSTANCE;
    }

    public String getLogSessionId() {
        return logSessionId;
    }

    /** The log service, or null before loggerSDKInit and after loggerUnInit. */
    public String getHost() {
        return host;
    }

    public Map<String, String> getCommonFields() {
        return commonFields;
    }

    public void setup(String host, Map<String, String> commonFields) {
        this.commonFields = new LinkedHashMap<>(commonFields);
        this.host = host;
    }

    public void clear() {
        host = null;
    }
}
