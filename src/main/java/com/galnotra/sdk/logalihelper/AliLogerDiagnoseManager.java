/*
 * Packs a snapshot of the recently sent log lines into one diagnosis line, together with the
 * command, uid and token. It reports the upload's outcome to the callback set by init.
 */
package com.galnotra.sdk.logalihelper;

import android.content.Context;

import com.galnotra.sdk.logalihelper.base.AliLogerInteriorCallBack;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads the SDK's recent log lines for a diagnosis (log store "diagnose").
 */
public class AliLogerDiagnoseManager {

    private static final AliLogerDiagnoseManager INSTANCE = new AliLogerDiagnoseManager();

    private volatile AliLogerInteriorCallBack callBack;

    public static AliLogerDiagnoseManager getInstance() {
        return INSTANCE;
    }

    /** The callback hears how each later upload went. */
    public void init(Context context, AliLogerInteriorCallBack callBack) {
        // Volatile so an upload on another thread sees the latest callback; before init it is
        // null, and outcomes go unreported.
        this.callBack = callBack;
    }

    public void uploadInteriorLog(String cmd, String uid, String token) {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("cmd", cmd);
        fields.put("uid", uid);
        fields.put("token", token);
        // Taken before sending, so this upload's own line is not in its log; that line is kept
        // afterwards and shows in the next one.
        List<String> lines = AliLogSender.recentLines();
        fields.put("lines", String.valueOf(lines.size()));
        // Lines are joined by newlines, oldest first; with none sent yet, lines is 0 and log is
        // empty.
        fields.put("log", String.join("\n", lines));
        AliLogSender.send("diagnose", fields, callBack);
    }
}
