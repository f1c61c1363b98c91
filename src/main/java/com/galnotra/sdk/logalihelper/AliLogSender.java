/*
 * Builds and posts log lines for the managers in this package. Each line merges, in order, the
 * common fields from loggerSDKInit, the session id, the account uid, the send time and the
 * caller's fields. The merged line is encoded as a query string, stored in a bounded ring and
 * posted on TaskExecutor's pool. recentLines reads the ring back. The ring is guarded by its own
 * lock because sends may come from any thread.
 */
package com.galnotra.sdk.logalihelper;

import android.text.TextUtils;

import com.galnotra.sdk.HttpsEngine;
import com.galnotra.sdk.SdkConstants;
import com.galnotra.sdk.SdkManager;
import com.galnotra.sdk.TaskExecutor;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.logalihelper.base.AliLogerInteriorCallBack;
import com.galnotra.sdk.logalihelper.helper.LogConfigSettingHelper;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends log lines to the log service named by loggerSDKInit: each line is a form POST to
 * host/logstores/(store)/track, in the background, on the SDK server's port when the host names
 * none. Lines given before loggerSDKInit are dropped.
 * The last lines sent are kept for a diagnosis upload.
 */
final class AliLogSender {

    private static final int KEPT_LINES = 100;
    private static final ArrayDeque<String> recentLines = new ArrayDeque<>();

    private AliLogSender() {
    }

    static void send(String store, Map<String, String> fields) {
        send(store, fields, null);
    }

    static void send(final String store, Map<String, String> fields, final AliLogerInteriorCallBack callBack) {
        LogConfigSettingHelper settings = LogConfigSettingHelper.getInstance();
        final String host = settings.getHost();
        // With no address, the callback fails at once on the caller's thread, and the line is not
        // kept in the ring either.
        if (TextUtils.isEmpty(host)) {
            if (callBack != null) {
                callBack.onFailure();
            }
            return;
        }
        // Caller fields are put last, so a field named like a common one replaces that value but
        // keeps its earlier place in the order.
        final Map<String, String> line = new LinkedHashMap<>(settings.getCommonFields());
        line.put("log_session_id", settings.getLogSessionId());
        line.put("app_uid", AliLogerLocalParmsCenter.getInstance().getAppUid());
        line.put("time", String.valueOf(System.currentTimeMillis()));
        for (Map.Entry<String, String> field : fields.entrySet()) {
            // A null value is sent as an empty string.
            line.put(field.getKey(), field.getValue() == null ? "" : field.getValue());
        }
        final String body = SdkConstants.ApiConstants.buildQuery(line);
        synchronized (recentLines) {
            recentLines.addLast(body);
            // Holds at most KEPT_LINES lines: adding the 101st line evicts the oldest.
            if (recentLines.size() > KEPT_LINES) {
                recentLines.removeFirst();
            }
        }
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                HttpsEngine.Response response = null;
                try {
                    URL base = new URL(host);
                    // URL.getPort gives -1 when the address names no port, so an https address
                    // without one is posted to the SDK server's port from SdkConstants.
                    int port = base.getPort() != -1 ? base.getPort() : SdkConstants.ApiConstants.getPort();
                    response = SdkManager.getInstance().getHttpsEngine().postHttpSyncRaw(new URL(base.getProtocol(),
                            base.getHost(), port, "/logstores/" + store + "/track").toString(), body, null, 0, false);
                } catch (MalformedURLException e) {
                    LLog.w("AliLogSender", "bad log service " + host, e);
                }
                // The callback runs on the pool thread. A malformed address leaves response null,
                // so it reports failure.
                if (callBack != null) {
                    if (response != null && response.isSuccess()) {
                        callBack.onSuccess();
                    } else {
                        callBack.onFailure();
                    }
                }
            }
        });
    }

    /**
     * A copy taken under the lock, oldest line first, so callers can read it while sends go on.
     */
    static List<String> recentLines() {
        synchronized (recentLines) {
            return new ArrayList<>(recentLines);
        }
    }
}
