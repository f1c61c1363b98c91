/*
 * Runs one HTTP or HTTPS request on an AsyncTask background thread and hands the response text to
 * an IHttpCallback when done. HttpRequest builds it with the method, protocol and body, then calls
 * execute with the URL. doInBackground opens the connection and writes the body only for POST. It
 * reads the body only on a 200 status and disconnects in a finally block; onPostExecute then
 * passes the result string to the callback. HTTPS requests first replace the process-wide default
 * socket factory with one built from trustManagers.
 */
package sh.lilith.lilithforum;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

import sh.lilith.lilithforum.common.network.IHttpCallback;

public class HttpTask extends AsyncTask<String, Void, String> {

    public static final int CONNECT_TIMEOUT_MS = 5000;
    public static final int READ_TIMEOUT_MS = 5000;
    public HttpRequest.HttpMethod method;
    public HttpRequest.Protocol protocol;
    public String body;
    public IHttpCallback callback;
    public ProgressDialog progressDialog;

    // Certificates for https
    public static TrustManager[] trustManagers = new SystemTrustManager[]{new SystemTrustManager()};
    /**
     * Defers every hostname check to the default verifier of HttpsURLConnection, looked up at each
     * call rather than captured once.
     */
    public static HostnameVerifier hostnameVerifier = new HostnameVerifier() {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };


    public HttpTask(IHttpCallback callback, HttpRequest.HttpMethod method, HttpRequest.Protocol protocol, String body) {
        this.callback = callback;
        this.method = method;
        this.body = body;
        this.protocol = protocol;
    }

    /**
     * Builds a fresh TLS context from trustManagers and installs its factory as the default for
     * every HttpsURLConnection created afterwards, not just this task's; a failure is only
     * printed, leaving the previous default in place.
     */
    public static void installTrustManagers() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public String doInBackground(String... urls) {
        // Returns null when there is no URL, as distinct from the empty string returned for a
        // non-200 status or any exception.
        if (urls == null || urls.length == 0) return null;
        URL url;
        HttpURLConnection curURLConnection = null;
        String result_str = "";
        try {

            url = new URL(urls[0]);
            switch (protocol) {
                case HTTP:
                    curURLConnection = (HttpURLConnection) url.openConnection();
                    break;

                case HTTPS:
                    // Runs before openConnection so the new connection picks up the freshly
                    // installed default socket factory.
                    installTrustManagers();
                    HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
                    https.setHostnameVerifier(hostnameVerifier);
                    curURLConnection = https;
                    break;
            }

            curURLConnection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            curURLConnection.setReadTimeout(READ_TIMEOUT_MS);
            curURLConnection.setDoInput(true);
            // Output is enabled only for POST, since only that branch calls getOutputStream below.
            curURLConnection.setDoOutput(method.equals(HttpRequest.HttpMethod.POST));
            curURLConnection.setUseCaches(false);
            curURLConnection.setInstanceFollowRedirects(true);
            curURLConnection.setRequestProperty("Charset", "UTF-8");
            curURLConnection.setRequestProperty("Content-Type", "application/json");
            switch (method) {

                case GET:
                    curURLConnection.setRequestMethod("GET");
                    break;

                case POST:
                    curURLConnection.setRequestMethod("POST");
                    // Getting the output stream connects implicitly, so the body is sent before
                    // the explicit connect() call, which then has no further effect.
                    DataOutputStream dos = new DataOutputStream(curURLConnection.getOutputStream());
                    dos.write(body.getBytes("utf-8"));
                    dos.flush();
                    dos.close();
                    break;
            }
            curURLConnection.connect();

            // Any other status, such as 204 or 404, leaves result_str empty and no error body is
            // read.
            if (curURLConnection.getResponseCode() == 200) {

                InputStreamReader inputStreamReader = new InputStreamReader(curURLConnection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String readLine;
                // Each line gets a trailing newline, so a body "a\nb" yields "a\nb\n", and "\r\n"
                // line breaks come out as "\n".
                while ((readLine = bufferedReader.readLine()) != null)
                    result_str += readLine + "\n";
                inputStreamReader.close();

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (curURLConnection != null)
                curURLConnection.disconnect();
        }
        Log.d("HttpTask", "result_str: " + result_str);
        return result_str;
    }

    @Override
    public void onPostExecute(String s) {
        super.onPostExecute(s);
        // Runs on the UI thread as AsyncTask specifies; the callback receives null or the empty
        // string as well as real bodies.
        callback.onResponse(s);
    }

}
