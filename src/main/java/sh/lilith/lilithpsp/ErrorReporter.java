package sh.lilith.lilithpsp;

import android.content.Context;
import android.content.Intent;

/**
 * Throttles error broadcasts within fixed 60-second windows that start at each counter reset.
 */
public class ErrorReporter {
    public static long lastErrorTime = System.currentTimeMillis();
    public static int errorCount = 0;
    public static final long ERROR_WINDOW_MS = 60 * 1000;
    public static final int MAX_ERRORS_PER_WINDOW = 5;

    public static final String LOG_TYPE_LOAD_SERVER_CONFIG = "llf_log_type_load_server_config";

    /**
     * The call that resets the window sends with count 0. Later calls in that window send at
     * counts 1 to 4, and from 5 on they are dropped until 60 s have passed since the reset.
     * Dropped calls still raise the count.
     */
    public static void reportError(String errorInfo, String errorType) {
        long currentTime = System.currentTimeMillis();
        // 如果当前时间与上次错误时间差大于等于1分钟，则重置计数器
        if (currentTime - lastErrorTime >= ERROR_WINDOW_MS) {
            lastErrorTime = currentTime;
            errorCount = 0;
        } else {
            errorCount++;
        }

        if (errorCount < MAX_ERRORS_PER_WINDOW) {
            // 上报错误信息
            Intent intent = new Intent();
            Context context = PspManager.getInstance().getContext();
            // Without a context or an error text, nothing is sent, but the call has already been
            // counted.
            if (context == null || errorInfo == null) { return; }
            String packageName = context.getPackageName();
            if (packageName == null) { return; }
            String userId = PspConfig.get().appUid;
            String action = packageName + ".lilith.error.log";
            intent.setAction(action);
            intent.putExtra("log_type", errorType);
            intent.putExtra("log_info", String.format("userId=%s, errorInfo=%s", userId, errorInfo));
            context.sendBroadcast(intent);
        }
    }
}
