package standin;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the player-support servers (sh.lilith.lilithpsp), which can't be had here: the
 * support page, the user service that tells the unread count, and an object-storage upload host,
 * on {@link LoopbackServer}. A run or test starts it and sets the system property
 * "lilithpsp.base_url" (PspConfig.BASE_URL_PROPERTY) to {@link #baseUrl()}; the page hands
 * {@link #uploadHost()} on as the upload host.
 * <p>
 * Support messages are kept per player (app_uid): {@link #reply} is an agent answering (one more
 * unread message, the ticket open), opening the page reads them, {@link #close} closes the ticket,
 * and with no open ticket the user service tells the app to stop polling.
 */
public class SupportServer extends LoopbackServer {
    private final Map<String, Integer> unread = new ConcurrentHashMap<>();
    private final Set<String> openTickets = ConcurrentHashMap.newKeySet();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    public SupportServer() {
        route("/", this::page);
        route("/http/user-service/userstatus", this::userStatus);
        route("/oss", this::upload);
    }

    public String uploadHost() {
        return baseUrl() + "/oss";
    }

    public void reply(String appUid) {
        unread.merge(appUid, 1, Integer::sum);
        openTickets.add(appUid);
    }

    public void close(String appUid) {
        openTickets.remove(appUid);
    }

    /** The bytes stored under an object key, or null. */
    public byte[] object(String key) {
        return objects.get(key);
    }

    private Reply page(Request request) {
        String appUid = request.param("app_uid");
        if (empty(request.param("app_id")) || empty(request.param("visitor_uid"))) {
            return Reply.text(400, "app_id and visitor_uid are required");
        }
        Integer read = appUid == null ? null : unread.remove(appUid);
        return Reply.html("<html lang=\"" + escape(request.param("locale")) + "\"><body><h1>Player support</h1><p>"
                + (read == null ? 0 : read) + " new replies for " + escape(appUid) + "</p></body></html>");
    }

    private Reply userStatus(Request request) {
        String appUid = request.param("app_uid");
        if (empty(request.param("app_id")) || empty(request.param("tempid"))) {
            return Reply.json(400, "{\"error\":\"app_id and tempid are required\"}");
        }
        return Reply.json("{\"unack_num\":" + unread.getOrDefault(appUid, 0)
                + ",\"need_loop\":" + openTickets.contains(appUid) + "}");
    }

    /** A PostObject form: key, OSSAccessKeyId, policy and Signature, then the file, stored under key. */
    private Reply upload(Request request) {
        String type = request.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (!"POST".equals(request.method) || at < 0) {
            return Reply.text(400, "a multipart POST is required");
        }
        Map<String, String> fields = new HashMap<>();
        byte[] file = null;
        // ISO-8859-1 maps each byte to one char, so the file's bytes survive the split.
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + type.substring(at + 9))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headersEnd < 0 || nameAt < 0 || nameAt > headersEnd || !part.endsWith("\r\n")) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String content = part.substring(headersEnd + 4, part.length() - 2);
            if (name.equals("file") && part.substring(0, headersEnd).contains("filename=")) {
                file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(name, content);
            }
        }
        for (String field : new String[]{"key", "OSSAccessKeyId", "policy", "Signature"}) {
            if (empty(fields.get(field))) {
                return Reply.text(400, "missing form field " + field);
            }
        }
        if (file == null) {
            return Reply.text(400, "missing file");
        }
        objects.put(fields.get("key"), file);
        return new Reply(204, "text/plain", new byte[0]);
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
