/*
 * Sends error reports to the host app as broadcast Intents, gated by a rate limit kept in two
 * static fields that every call reads and updates. The counter moves before the send conditions
 * are checked, so calls that are later dropped still use up the window's quota.
 */
package sh.lilith.lilithforum;

import android.content.Context;
import android.content.Intent;

public class ErrorLogReporter {

    public static final int MAX_LOG_COUNT = 5;
    public static final long RATE_LIMIT_WINDOW_MS = 60 * 1000L;

    public static long windowStartTime = System.currentTimeMillis();
    public static int windowCount = 0;

    public static final String LOG_TYPE_LOAD_SERVER_CONFIG = "llf_log_type_load_server_config";

    public static void sendErrorLog(String errorInfo, String logType){
        // broadcast action is prefixed with the host app's package name
        String packageName;
        String userId;
        // at most MAX_LOG_COUNT logs are sent per RATE_LIMIT_WINDOW_MS window
        boolean withinWindow = System.currentTimeMillis() - windowStartTime < RATE_LIMIT_WINDOW_MS;
        if(withinWindow) {
            windowCount++;
        } else {
            // The window restarts at the first call after it expires, not on a fixed schedule;
            // that call sends with count 0, later calls in the window reach 1 to 4 and send, and
            // the call reaching 5 is dropped.
            windowStartTime = System.currentTimeMillis();
            windowCount = 0;
        }

        if(windowCount < MAX_LOG_COUNT) {
            final Intent intent = new Intent();
            Context context = ForumManager.getInstance().getActivity();
            // With no activity or no error text the log is silently skipped.
            if (context != null && errorInfo != null) {
                packageName = context.getPackageName();
                if (packageName != null) {
                    userId = ForumConfig.getInstance().userId;
                    intent.setAction(packageName + ".lilith.error.log");
                    intent.putExtra("log_type", logType);
                    intent.putExtra("log_info", String.format("userId=%s, errorInfo=%s", userId, errorInfo));
                    context.sendBroadcast(intent);
                }
            }
        }
    }
}
