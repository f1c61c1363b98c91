/*
 * Shapes the SDK's own event lines for the log store "interior" and hands them to AliLogSender
 * without a callback. Every line starts with level, event and module. The before-sign-in methods
 * add only the caller's values or payload. The after-sign-in ones also add the user, role and
 * server ids. The instance keeps no state.
 */
package com.galnotra.sdk.logalihelper;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK's own events and trace lines (log store "interior"), before and after sign-in.
 */
public class AliLogTrackInteriorManager {

    private static final AliLogTrackInteriorManager INSTANCE = new AliLogTrackInteriorManager();

    public static AliLogTrackInteriorManager getInstance() {
        return INSTANCE;
    }

    /**
     * These keys come right after the common fields; a later put with the same key replaces the
     * value in place.
     */
    private static Map<String, String> line(String level, String event, String module) {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("level", level);
        fields.put("event", event);
        fields.put("module", module);
        return fields;
    }

    /**
     * Values are added last, so a key such as event or module among them overrides the argument.
     */
    public void uploadLoginBeforeInteriorLog(String event, String module, HashMap<String, String> values) {
        Map<String, String> fields = line("info", event, module);
        if (values != null) {
            fields.putAll(values);
        }
        AliLogSender.send("interior", fields);
    }

    public void uploadLoginBeforeInteriorLog(String event, String module) {
        // The cast picks the map overload; a bare null would match both this and the String
        // payload overload.
        uploadLoginBeforeInteriorLog(event, module, (HashMap<String, String>) null);
    }

    public void uploadLoginBeforeInteriorLog(String event, String module, String payload) {
        Map<String, String> fields = line("info", event, module);
        fields.put("payload", payload);
        AliLogSender.send("interior", fields);
    }

    /**
     * The ids are put before the values, so a values entry named user_id, role_id or server_id
     * wins.
     */
    public void uploadLoginAfterInteriorLog(String event, String module, String userId, String roleId,
            String serverId, HashMap<String, String> values) {
        Map<String, String> fields = line("info", event, module);
        fields.put("user_id", userId);
        fields.put("role_id", roleId);
        fields.put("server_id", serverId);
        if (values != null) {
            fields.putAll(values);
        }
        AliLogSender.send("interior", fields);
    }

    /**
     * Routes the payload through the map overload, so it lands after server_id.
     */
    public void uploadLoginAfterInteriorLog(String event, String module, String userId, String roleId,
            String serverId, String payload) {
        HashMap<String, String> values = new HashMap<>();
        values.put("payload", payload);
        uploadLoginAfterInteriorLog(event, module, userId, roleId, serverId, values);
    }

    /**
     * Error and debug lines differ from the info payload line only in the level field.
     */
    public void uploadErrorlog(String event, String module, String payload) {
        Map<String, String> fields = line("error", event, module);
        fields.put("payload", payload);
        AliLogSender.send("interior", fields);
    }

    public void uploadDebuglog(String event, String module, String payload) {
        Map<String, String> fields = line("debug", event, module);
        fields.put("payload", payload);
        AliLogSender.send("interior", fields);
    }

    /** Records the attribution service's id for this install. */
    public void reportExtraId(Context context, String appsFlyerId) {
        // The module field is sent empty for this line.
        Map<String, String> fields = line("info", "extra_id", "");
        fields.put("appsflyer_id", appsFlyerId);
        AliLogSender.send("interior", fields);
    }
}
