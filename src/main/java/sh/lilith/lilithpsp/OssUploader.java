package sh.lilith.lilithpsp;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.json.JSONObject;

import sh.lilith.lilithpsp.utils.Utils;

/**
 * Uploads a picked file to the object-storage host that the page gives.
 */
public class OssUploader {
    public static final OssUploader INSTANCE = new OssUploader();
    /**
     * The page's params and the form fields they fill, in the order they are sent before the file.
     */
    public static final String[][] FIELDS = {{"key", "key"}, {"OSSAccessKeyId", "OSSAccessKeyId"}, {"policy", "policy"}, {"signature", "Signature"}};

    public static OssUploader getInstance() {
        return INSTANCE;
    }

    /**
     * Posts the file as a multipart form to params' "host", with the fields above and the file
     * last, off the main thread. The file is read from uri when isImageUri, else from filePath.
     * The page then gets {handler, data:{success}}: 0 when the host took the file (2xx), else 1,
     * as the support screen answers any other failure.
     */
    public void upload(final boolean isImageUri, final WebView webView, final Context context, final String params,
                       final Uri uri, final String filePath, final BridgeHandler handler) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                int success = 1;
                try {
                    JSONObject form = new JSONObject(params);
                    String fileName = isImageUri ? Utils.getFileName(context, uri) : new File(filePath).getName();
                    InputStream in = isImageUri ? context.getContentResolver().openInputStream(uri) : new FileInputStream(filePath);
                    int status = post(form, fileName, in);
                    success = status >= 200 && status < 300 ? 0 : 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject data = new JSONObject();
                    data.put("success", success);
                    JSONObject reply = new JSONObject();
                    reply.put("handler", handler.handlerName);
                    reply.put("data", data);
                    handler.respond(webView, reply);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static int post(JSONObject form, String fileName, InputStream in) throws Exception {
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection connection = (HttpURLConnection) new URL(form.getString("host")).openConnection();
        try {
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = connection.getOutputStream();
            StringBuilder fields = new StringBuilder();
            for (String[] field : FIELDS) {
                fields.append("--").append(boundary).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"").append(field[1]).append("\"\r\n\r\n")
                        .append(form.optString(field[0])).append("\r\n");
            }
            fields.append("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(fileName).append("\"\r\n")
                    .append("Content-Type: application/octet-stream\r\n\r\n");
            out.write(fields.toString().getBytes("UTF-8"));
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }
}
