/*
 * Shapes the game's events for the log store "cp". Each line names the event and the user, role
 * and server ids, then adds either a raw payload or numbered values. The line goes to AliLogSender
 * with no outcome callback.
 */
package com.galnotra.sdk.logalihelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The game's own events (log store "cp").
 */
public class AliLogerCPManager {

    private static final AliLogerCPManager INSTANCE = new AliLogerCPManager();

    public static AliLogerCPManager getInstance() {
        return INSTANCE;
    }

    /**
     * Field order here follows the common fields in the sent line.
     */
    private static Map<String, String> line(String event, String userId, String roleId, String serverId) {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("event", event);
        fields.put("user_id", userId);
        fields.put("role_id", roleId);
        fields.put("server_id", serverId);
        return fields;
    }

    public void cpReportLog(String event, String userId, String roleId, String serverId, String json) {
        Map<String, String> fields = line(event, userId, roleId, serverId);
        // The json text is sent as one field value, not merged into the line.
        fields.put("payload", json);
        AliLogSender.send("cp", fields);
    }

    /** The values go as event_value1, event_value2, ... */
    public void cpReportEvents(String event, String userId, String roleId, String serverId, List<String> values) {
        Map<String, String> fields = line(event, userId, roleId, serverId);
        if (values != null) {
            // Numbering starts at one: ["win","3"] sends event_value1=win and event_value2=3. A
            // null list sends only the base fields, and a null element is sent as an empty string.
            for (int i = 0; i < values.size(); i++) {
                fields.put("event_value" + (i + 1), values.get(i));
            }
        }
        AliLogSender.send("cp", fields);
    }
}
