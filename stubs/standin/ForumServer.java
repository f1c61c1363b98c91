/*
 * Answers the forum client's calls through routes the constructor registers on a LoopbackServer;
 * configUrl reads the bound port, so start() must run first. The env reply points server_url at
 * /forum/ on the same Host the client sent and echoes env_id as game_server. The page then needs
 * an app_token and names the /upload address in its data-upload attribute. upload requires five
 * non-empty form fields, and multipart decodes the body as ISO-8859-1, one char per byte, so file
 * bytes come back unchanged.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the forum's servers, which can't be had here: the config server (env query), the
 * forum pages and their API (quick login, online-time logs), the upload host that the page names,
 * and images for the page to save. Every reply is computed from the request. The system property
 * lilithforum.env_url = configUrl() points the forum at it; the config it gives leads to the rest.
 */
public class ForumServer extends LoopbackServer {

    public ForumServer() {
        route("/api/forum/env", this::env);
        route("/forum", this::page);
        route("/api/v1/public/quick_login", this::quickLogin);
        route("/api/v1/public/oss_logs", this::ossLogs);
        route("/upload", this::upload);
        route("/image", this::image);
    }

    /** The value for the system property lilithforum.env_url. */
    public String configUrl() {
        return baseUrl() + "/api/forum/env?env_id=";
    }

    private static String origin(Request request) {
        return "http://" + request.header("Host");
    }

    private Reply env(Request request) throws Exception {
        String env = request.param("env_id");
        if (env == null || env.isEmpty() || "null".equals(env)) {
            return Reply.json(404, new JSONObject().put("error", "unknown env_id").toString());
        }
        return Reply.json(new JSONObject()
                .put("env_id", env)
                .put("server_url", origin(request) + "/forum/")
                .put("access_type", "game")
                .put("game_server", env).toString());
    }

    private Reply page(Request request) throws Exception {
        String token = request.param("app_token");
        if (token == null || token.isEmpty()) {
            return Reply.text(401, "forum: no session");
        }
        return Reply.html("<html><head><title>Forum " + request.param("role_id") + "@" + request.param("game_server")
                + "</title><script>window.Bridge={params:{},getParam:function(n){return JSON.stringify(this.params[n]||{})},"
                + "postMessage:function(m){console.log(JSON.stringify(m))}};</script></head><body data-upload=\""
                + origin(request) + "/upload\" data-locale=\"" + request.param("locale") + "\">" + request.path + "</body></html>");
    }

    private Reply quickLogin(Request request) throws Exception {
        JSONObject body = new JSONObject(request.bodyText());
        if (body.optString("app_token").isEmpty() || body.optString("app_uid").isEmpty()) {
            return Reply.json(new JSONObject().put("code", 401).put("message", "no session").toString());
        }
        return Reply.json(new JSONObject().put("code", 0).put("data", new JSONObject()
                .put("app_uid", body.getString("app_uid"))
                .put("role_id", body.optString("role_id"))
                .put("game_server", body.optString("game_server"))).toString());
    }

    private Reply ossLogs(Request request) throws Exception {
        JSONArray logs = new JSONObject(request.bodyText()).optJSONArray("logs");
        if (logs == null) {
            return Reply.json(400, new JSONObject().put("code", 400).put("message", "no logs").toString());
        }
        return Reply.json(new JSONObject().put("code", 0).put("received", logs.length()).toString());
    }

    /** An object-store PostObject: key, policy, OSSAccessKeyId, Signature and the file last. */
    private Reply upload(Request request) throws Exception {
        Map<String, byte[]> parts = multipart(request);
        for (String name : new String[]{"key", "policy", "OSSAccessKeyId", "Signature", "file"}) {
            if (!parts.containsKey(name) || parts.get(name).length == 0) {
                return Reply.text(400, "missing form field " + name);
            }
        }
        return Reply.json(new JSONObject()
                .put("key", new String(parts.get("key"), StandardCharsets.UTF_8))
                .put("size", parts.get("file").length).toString());
    }

    /** A PNG of the asked width and height (both default 8). */
    private Reply image(Request request) throws Exception {
        int width = Integer.parseInt(request.query.getOrDefault("w", "8"));
        int height = Integer.parseInt(request.query.getOrDefault("h", "8"));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, Color.ORANGE.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    /** Form fields by name; a file part's value is its bytes. */
    public static Map<String, byte[]> multipart(Request request) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String type = request.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) return parts;
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + type.substring(at + 9))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) continue;
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String value = part.substring(headerEnd + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            parts.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }
}
