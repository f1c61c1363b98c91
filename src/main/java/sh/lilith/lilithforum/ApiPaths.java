/*
 * Holds three shared constant API path strings under the /api/v1/public prefix.
 */
package sh.lilith.lilithforum;

public class ApiPaths {
    public static final String OSS_LOGS_PATH = "/api/v1/public/oss_logs";

    public static final String NOTIFICATIONS_PATH = "/api/v1/public/notifications";

    public static final String QUICK_LOGIN_PATH = "/api/v1/public/quick_login";
}
