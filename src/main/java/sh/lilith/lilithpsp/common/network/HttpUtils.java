/*
 * Makes blocking GET requests and turns a 200 answer into a JSONObject for the caller's callback;
 * the one shared instance holds no state besides the timeout constant. The request, the body read
 * and the JSON parse all finish before the callback is chosen, so exactly one of success or fail
 * is called per request.
 */
package sh.lilith.lilithpsp.common.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class HttpUtils {
    public static final int TIMEOUT_MS = 5000;
    public static final HttpUtils INSTANCE = new HttpUtils();

    public static HttpUtils getInstance() {
        return INSTANCE;
    }

    /**
     * GETs url with params ("&a=1&b=2") as its query, on the calling thread, which must not be the
     * main thread. An answer of 200 with a JSON object goes to success; anything else to fail.
     */
    public void httpGET(String url, String params, IHttpCallback callback) {
        // A leading "&" becomes "?" when the URL has no query yet, so "&a=1" on a URL ending in
        // /user gives /user?a=1; if the URL already has a query, params are appended unchanged.
        if (params != null && params.startsWith("&") && !url.contains("?")) {
            params = "?" + params.substring(1);
        }
        JSONObject response = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url + (params == null ? "" : params)).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Any status other than 200, including other 2xx codes, leaves response null and so
            // goes to fail.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
                // A body that is not a JSON object throws here; the exception is caught and the
                // request goes to fail.
                response = new JSONObject(body.toString("UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // The callback runs after the connection is closed and outside the try, so an exception it
        // throws is not caught here.
        if (response != null) {
            callback.success(response);
        } else {
            callback.fail();
        }
    }
}
