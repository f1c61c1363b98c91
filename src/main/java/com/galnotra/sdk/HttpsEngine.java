/*
 * Sends HTTP and HTTPS GET and POST requests with HttpURLConnection and returns the result either
 * as a Response object or through a ResponseCallback. Most public entry points check host and
 * path, build a URL (often encoding a parameter map with buildQuery) and pass it to a URL-level
 * worker. Every worker follows the same order: check network info, open the connection, set
 * headers and timeouts, write the body, read the status, then read the body or retry. Each retry
 * rebuilds the URL with the host from resolveHost, which rereads the configuration into the shared
 * static sdkHostUrl. The "async" methods still block the calling thread and call the callback
 * before they return.
 */
package com.galnotra.sdk;

import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.logalihelper.helper.LogConfigSettingHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * Its Lifecycle hooks only reset the request counter (onCreate) or do nothing (onDestroy); no
 * connection is kept between calls, because each worker opens its own connection and disconnects
 * it in finally.
 */
public class HttpsEngine implements Lifecycle {

  public static final String TAG = "HttpsEngine";
  /**
   * Default timeouts, used by most workers and by postHttpsAsyncUrl on its first attempt
   * (retryTime 20) and its last attempt (retryTime 0).
   */
  public static final int CONNECT_TIMEOUT_MS = 5000;
  public static final int READ_TIMEOUT_MS = 10000;

  /**
   * postHttpsAsyncUrl uses this with LONG_READ_TIMEOUT_MS on its middle attempts (8000 ms connect,
   * 50000 ms read); postHttpAsyncUrlTimed divides it by four, giving 2000 ms for both connect and
   * read.
   */
  public static final int SHORT_CONNECT_TIMEOUT_MS = 8000;
  public static final int LONG_READ_TIMEOUT_MS = 50000;

  public static final int MAX_RETRIES = 10;
  /**
   * resolveHostUrl compares the remaining retry count against this value: counts below 10 wait the
   * long delay and counts of 10 or more wait the short one. For the purchase chain that starts at
   * 20, counts 20 down to 10 wait 5000 ms each and counts 9 down to 1 wait 30000 ms each.
   */
  public static final int RETRY_COUNT_THRESHOLD = 10;
  public static final int LONG_RETRY_DELAY_MS = 30000;
  public static final int SHORT_RETRY_DELAY_MS = 5000;

  /**
   * Static, so all instances share it. resolveHost and refreshHostUrl overwrite it on every call:
   * refreshHostUrl stores the raw configured value and resolveHost stores it with the scheme
   * prefix removed, so its content depends on which of them ran last.
   */
  public static String sdkHostUrl = "";
  /**
   * Incremented only in the debug log of getHttpSyncUrl and reset to 0 by onCreate; it numbers
   * those log lines.
   */
  public volatile long requestSequence = 0;
  public int pendingCount = 0;


  /**
   * Result of the synchronous calls. code holds the HTTP status, or -2 on the failure paths of
   * getHttpSyncUrl and postHttpSyncUrl. body is set only when a 200 or 206 arrived. exception is
   * set only when the last attempt threw.
   */
  public static final class Response {

    public int code;
    public String body;
    public Bundle bundle;

    public Exception getException() {
      return exception;
    }

    public Exception exception;

    public Response(int code, String body, Bundle bundle, Exception exception) {
      this.code = code;
      this.body = body;
      this.bundle = bundle;
      this.exception = exception;
    }

    public void setCode(int code) {
      this.code = code;
    }

    public void setBundle(Bundle bundle) {
      this.bundle = bundle;
    }

    public void setException(Exception exception) {
      this.exception = exception;
    }

    public void setBody(String body) {
      this.body = body;
    }

    public Bundle getBundle() {
      return bundle;
    }

    public int getCode() {
      return code;
    }

    public String getBody() {
      return body;
    }

    /**
     * Success means exactly 200 or 206, the same pair every worker tests before it reads the body.
     */
    public boolean isSuccess() {
      return code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL;
    }
  }

  /**
   * The workers call it on the calling thread. onSuccess gets the body for 200 or 206. onFailure
   * gets the HTTP status after the last non-2xx attempt, -1 with the exception after a thrown
   * error, or -2 with a null exception when no network info is available. postHttpsAsyncUrl can
   * call onFailure early and then deliver a second outcome from the same chain.
   */
  public interface ResponseCallback {

    void onSuccess(int code, String body, Bundle bundle);

    void onFailure(int code, Exception exc, Bundle bundle);
  }

  /**
   * Reads the whole stream with readLine and joins the lines without separators, so a body of
   * "a\nb" comes back as "ab". Returns null for a null stream or when reading throws. The reader
   * is closed in every case, which also closes the underlying stream. The default charset applies
   * because InputStreamReader is built without one.
   */
  private String readStream(InputStream is) {
    if (is == null) {
      return null;
    }
    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
    StringBuilder out = new StringBuilder();
    String line = "";
    try {
      while ((line = reader.readLine()) != null) {
        out.append(line);
      }
      return out.toString();
    } catch (Exception e) {
      LLog.re(TAG, "handleInputStream:", e);
    } finally {
      try {
        reader.close();
      } catch (Exception e) {
        LLog.w(TAG, "handleInputStream:", e);
      }
    }
    return null;
  }

  /**
   * Writes nothing for a null or empty string, so such a POST goes out with an empty body. Closing
   * the writer in finally also closes the connection's output stream, which ends the request body
   * before getResponseCode is called. Write errors are logged and swallowed, so the caller still
   * goes on to read a response.
   */
  private void writeString(String output, OutputStream os) {
    if (TextUtils.isEmpty(output) || os == null) {
      return;
    }
    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os));
    try {
      writer.write(output);
      writer.flush();
    } catch (Exception e) {
      LLog.w(TAG, "writeStringToStream:", e);
    } finally {
      try {
        writer.close();
      } catch (Exception e) {
        LLog.w(TAG, "writeStringToStream:", e);
      }
    }
  }

  /**
   * Builds a log line from the URL's protocol, host and path-plus-query, and attaches the resolved
   * IP in a JSON object. A null IP is logged as an empty string, and a failing lookup only leaves
   * out the ip field. Does nothing for a null URL.
   */
  private void logRequestFailure(URL url, int responseCode) {
    if (url == null) {
      return;
    }
    String log = "onHttpRequestFailed: " + url.getProtocol() + " request to "
        + url.getHost() + " path " + url.getFile()
        + " failed, responseCode = " + responseCode;
    JSONObject additionalData = new JSONObject();
    try {
      String ip = SdkConstants.ApiConstants.resolveHostIp(url);
      additionalData.put("ip", ip == null ? "" : ip);
    } catch (Exception e) {
      LLog.w(TAG, "onHttpRequestFailed:", e);
    }
    LLog.re(TAG, log, additionalData);
  }

  /**
   * Works like logRequestFailure but appends the request body to the message. postHttpsAsyncUrl
   * calls it with code 0 after a thrown error, when no status exists.
   */
  private void logRequestFailureWithBody(URL url, int responseCode, String body) {
    if (url == null) {
      return;
    }
    String log = "onHttpRequestFailed: " + url.getProtocol() + " request to "
        + url.getHost() + " path " + url.getFile()
        + " failed, responseCode = " + responseCode + "body-->" + body;
    JSONObject additionalData = new JSONObject();
    try {
      String ip = SdkConstants.ApiConstants.resolveHostIp(url);
      additionalData.put("ip", ip == null ? "" : ip);
    } catch (Exception e) {
      LLog.w(TAG, "onHttpRequestFailed:", e);
    }
    LLog.re(TAG, log, additionalData);
  }

  /**
   * Stores the configured host value unchanged, whereas resolveHost also removes an http or https
   * prefix.
   */
  public static String refreshHostUrl() {
    sdkHostUrl = SdkManager.getInstance().getConfig().getSdkHostUrl();
    LLog.d("test", "=== getFinalHostUrl " + sdkHostUrl);
    return sdkHostUrl;
  }

  /**
   * Builds a plain http URL and delegates to postHttpSyncUrl, sending param unchanged as the body.
   * Returns null when host or path is empty, or when building the first URL or a retry URL throws.
   */
  public Response postHttpSync(
      String host, int port, String path, String param, Bundle bundle, int retryTime,
      boolean shouldCompress) {
    if (TextUtils.isEmpty(host) || TextUtils.isEmpty(path)) {
      return null;
    }
    try {
      URL url = new URL("http", host, port, path);
      return postHttpSyncUrl(url, param, bundle, retryTime, shouldCompress);
    } catch (Exception e) {
      LLog.w(TAG, "postHttpRequestSync:", e);
    }
    return null;
  }

  /**
   * Uses zero retries and no bundle, so the Response comes from a single https attempt.
   */
  public Response postHttpsSyncDefault(String host, int port, String path,
      Map<String, String> params) {
    return postHttpsSync(host, port, path, params, null, 0);
  }


  /**
   * @param host host
   * @param port port. set to -1 to use default port
   * @param path request path start with '/'
   */
  public Response postHttpSyncWithRetries(String host, int port, String path,
      Map<String, String> params, Bundle bundle, int maxRetries) {
    // Sends params encoded by buildQuery as the body over plain http, with up to maxRetries extra
    // attempts. An empty host or path returns null without touching the network.
    if (TextUtils.isEmpty(host) || TextUtils.isEmpty(path)) {
      return null;
    }
    try {
      URL url = new URL("http", host, port, path);
      return postHttpSyncUrl(url, SdkConstants.ApiConstants.buildQuery(params), bundle, maxRetries,
          false);
    } catch (Exception e) {
      LLog.w(TAG, "postHttpRequestSync:", e);
    }
    return null;
  }

  /**
   * Makes a single GET attempt (retryTime 0). A malformed url string returns null instead of a
   * Response.
   */
  public Response getHttpsSync(String url, Bundle bundle) {
    if (TextUtils.isEmpty(url)) {
      return null;
    }
    try {
      URL https = new URL(url);
      return getHttpSyncUrl(https, bundle, 0);
    } catch (Exception e) {
      LLog.w(TAG, "getHttpsRequestSync:", e);
    }
    return null;
  }

  /**
   * The url string is used whole, so its own scheme decides between http and https; retries keep
   * that scheme.
   */
  public Response postHttpSyncRaw(String url, String param, Bundle bundle, int retryTime,
      boolean shouldCompress) {
    if (TextUtils.isEmpty(url)) {
      return null;
    }
    try {
      return postHttpSyncUrl(new URL(url), param, bundle, retryTime, shouldCompress);
    } catch (Exception e) {
      LLog.w(TAG, "postHttpRequestSync:", e);
    }
    return null;
  }

  /**
   * The host comes from resolveHost, so the configuration is reread and the scheme prefix dropped
   * before each call; the port comes from getPort.
   */
  public Response postSyncToHost(String pathWithQuery, Map<String, String> params) {
    String host = resolveHost();
    return postHttpsSyncDefault(host, SdkConstants.ApiConstants.getPort(), pathWithQuery, params);
  }

  /**
   * Same as postSyncToHost, but the bundle is carried into the returned Response.
   */
  public Response postSyncToHostWithBundle(String pathWithQuery, Map<String, String> params,
      Bundle bundle) {
    String host = resolveHost();
    return postHttpsSync(host, SdkConstants.ApiConstants.getPort(), pathWithQuery, params, bundle, 0);
  }

  /**
   * Sends a POST whose body is params encoded by buildQuery.
   */
  public Response postHttpSyncToUrl(String urlStr, Map<String, String> params, Bundle bundle,
      int retryTime) {
    // Retries go to the host from resolveHost, not the host inside urlStr; they keep its scheme,
    // port and path.
    if (TextUtils.isEmpty(urlStr)) {
      return null;
    }
    try {
      return postHttpSyncUrl(new URL(urlStr), SdkConstants.ApiConstants.buildQuery(params), bundle,
          retryTime, false);
    } catch (Exception e) {
      LLog.w(TAG, "postHttpRequestSync:", e);
    }
    return null;
  }


  /**
   * Blocking GET with up to retryTime extra attempts. Returns null for a null URL, a negative
   * retryTime or missing network info. A non-2xx status is retried; after the last attempt the
   * method returns that status with a null body. A thrown error is not retried and returns code -2
   * with the exception and a null bundle. Example: retryTime 2 and three 500 responses make three
   * requests and return code 500.
   */
  public Response getHttpSyncUrl(URL url, Bundle bundle, int retryTime) {
    if (url == null || retryTime < 0) {
      return null;
    }

    if (DeviceUtils.getNetworkInfo(SdkManager.getInstance().getContext()) == null) {
      return null;
    }
    long startTimestamp = System.currentTimeMillis();
    HttpURLConnection httpConn = null;
    try {
      httpConn = (HttpURLConnection) url.openConnection();
      httpConn.setRequestMethod("GET");
      httpConn.setRequestProperty("Accept-Encoding", "");
      //disable cache 缓存
      httpConn.setUseCaches(false);
      httpConn.setConnectTimeout(CONNECT_TIMEOUT_MS);
      httpConn.setReadTimeout(READ_TIMEOUT_MS);
      // The session id is read again on every attempt, so each retry carries the current id.
      httpConn.setRequestProperty(
          "x-log-llh-session-id", LogConfigSettingHelper.getInstance().getLogSessionId());
      httpConn.connect();
      int code = httpConn.getResponseCode();
      // The post-increment logs the old value, so the first request after onCreate logs seq=0.
      LLog.d(TAG, "getHttpRequestSync: HttpsRequest received, seq=" + (requestSequence++)
          + ",responseCode=" + code + ",interval=" + (System.currentTimeMillis() - startTimestamp));
      if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
        logRequestFailure(url, code);
        if (retryTime > 0) {
          // Keeps the protocol, port and path-with-query of the failed URL but uses the host from
          // resolveHost, so a configuration change between attempts takes effect on the retry.
          URL httpsUrl = new URL(url.getProtocol(), resolveHost(), url.getPort(), url.getFile());
          return getHttpSyncUrl(httpsUrl, bundle, retryTime - 1);
        } else {
          // retry times reach the max.
          return new Response(code, null, bundle, null);
        }
      }
      // read return content
      return new Response(code, readStream(httpConn.getInputStream()), bundle, null);
    } catch (Exception e) {
      LLog.re(TAG, "getHttpRequestSync:", e);
      return new Response(-2, null, null, e);
    } finally {
      if (httpConn != null) {
        httpConn.disconnect();
      }
    }
  }

  /**
   * Blocking POST. Returns null for a null URL, a negative retryTime or missing network info. Both
   * a non-2xx status and a thrown error are retried while retryTime is above 0. When retries run
   * out, a non-2xx status returns code -2 with no exception, so the status only reaches the log. A
   * thrown error returns -2 with the exception. Both paths drop the bundle. MalformedURLException
   * can escape only from building a retry URL inside the catch block.
   */
  public Response postHttpSyncUrl(URL url, String param,
      Bundle bundle, int retryTime, boolean shouldCompress) throws MalformedURLException {
    if (url == null || retryTime < 0) {
      return null;
    }
    if (DeviceUtils.getNetworkInfo(SdkManager.getInstance().getContext()) == null) {
      return null;
    }

    long startTimestamp = System.currentTimeMillis();
    HttpURLConnection httpConn = null;
    try {
      httpConn = (HttpURLConnection) url.openConnection();
      httpConn.setRequestMethod("POST");
      //disable cache 缓存
      httpConn.setRequestProperty("Accept-Encoding", "");
      httpConn.setUseCaches(false);
      httpConn.setConnectTimeout(CONNECT_TIMEOUT_MS);
      httpConn.setReadTimeout(READ_TIMEOUT_MS);
      httpConn.setDoOutput(true);
      httpConn.setRequestProperty(
          "x-log-llh-session-id", LogConfigSettingHelper.getInstance().getLogSessionId());
      // write parameters
      OutputStream os = httpConn.getOutputStream();
      // The body is written before connect. getOutputStream already opens the connection, so the
      // later connect call does nothing more.
      if (shouldCompress) {
        writeGzipString(param, os);
      } else {
        writeString(param, os);
      }
      httpConn.connect();

      int code = httpConn.getResponseCode();

      if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
        logRequestFailure(url, code);
        if (retryTime > 0) {
          URL httpsUrl = new URL(url.getProtocol(), resolveHost(), url.getPort(), url.getFile());
          return postHttpSyncUrl(httpsUrl, param, bundle, retryTime - 1,
              shouldCompress);
        } else {
          // retry times reach the max.
          return new Response(-2, null, null, null);
        }
      }
      // read return content
      return new Response(code, readStream(httpConn.getInputStream()), bundle, null);
    } catch (Exception e) {
      LLog.re(TAG, "postHttpRequestSync:", e);
      if (retryTime > 0) {
        URL httpsUrl = new URL(url.getProtocol(), resolveHost(), url.getPort(), url.getFile());
        return postHttpSyncUrl(httpsUrl, param, bundle, retryTime - 1, shouldCompress);
      } else {
        // retry times reach the max.
        return new Response(-2, null, null, e);
      }
    } finally {
      if (httpConn != null) {
        httpConn.disconnect();
      }
    }
  }

  public String resolveHost() {
    // 每一次请求都刷新
    sdkHostUrl = SdkManager.getInstance().getConfig().getSdkHostUrl();
    if (!TextUtils.isEmpty(sdkHostUrl) && sdkHostUrl.contains("https://")) {
      sdkHostUrl = sdkHostUrl.replaceAll("https://", "");
    } else if (!TextUtils.isEmpty(sdkHostUrl)) {
      if (sdkHostUrl.contains("http://")) {
        sdkHostUrl = sdkHostUrl.replaceAll("http://", "");
      }
    }
    LLog.d("test", "=== getFinalHost " + sdkHostUrl);
    return sdkHostUrl;
  }


  /**
   * 设置不同的请求间隔
   */
  public URL resolveHostUrl(int times, URL url) throws MalformedURLException {
    // Blocks the calling thread before a retry: 30000 ms when times is below 10, and 5000 ms
    // otherwise. An interrupt ends the wait early; the exception is only printed, the interrupt
    // status stays cleared and the retry URL is still returned.
    try {
      if (times < RETRY_COUNT_THRESHOLD) {
        Thread.sleep(LONG_RETRY_DELAY_MS);
      } else {
        Thread.sleep(SHORT_RETRY_DELAY_MS);
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    // 每次重试都刷新host
    return new URL(url.getProtocol(), resolveHost(), url.getPort(), url.getFile());
  }


  /**
   * Makes a single attempt over plain http with param sent unchanged and without compression. If
   * building the URL throws, the method calls onFailure(-1) and returns false.
   */
  public boolean postHttpAsync(
      String host, int port, String path, String param, Bundle bundle, ResponseCallback callback) {
    if (TextUtils.isEmpty(host) || TextUtils.isEmpty(path)) {
      return false;
    }
    try {
      URL url = new URL("http", host, port, path);
      return postHttpAsyncUrl(url, param, bundle, callback, 0, false);
    } catch (Exception e) {
      LLog.re(TAG, "postHttpRequestAsync:", e);
      if (callback != null) {
        callback.onFailure(-1, e, bundle);
      }
    }
    return false;
  }


  /**
   * Encodes params with buildQuery and appends them after "?" only when the query is non-empty, so
   * an empty map leaves the path unchanged.
   */
  public boolean getHttpAsync(
      String host, int port, String path, Map<String, String> params,
      Bundle bundle, ResponseCallback callback) {

    if (TextUtils.isEmpty(host) || TextUtils.isEmpty(path)) {
      return false;
    }

    String query = SdkConstants.ApiConstants.buildQuery(params);
    if (!TextUtils.isEmpty(query)) {
      path = path + "?" + query;
    }

    try {
      URL url = new URL("http", host, port, path);

      return getHttpAsyncUrl(url, bundle, callback, 0);
    } catch (Exception e) {
      LLog.re(TAG, "getHttpRequestAsync:", e);
      if (callback != null) {
        callback.onFailure(-1, e, bundle);
      }
    }
    return false;
  }

  /**
   * Same as getHttpAsync but over https and with retryTime extra attempts. A negative retryTime
   * returns false without calling the callback.
   */
  public boolean getHttpsAsync(
      String host, int port, String path, Map<String, String> params, Bundle bundle,
      ResponseCallback callback, int retryTime) {

    if (TextUtils.isEmpty(host) || TextUtils.isEmpty(path) || retryTime < 0) {
      return false;
    }

    String query = SdkConstants.ApiConstants.buildQuery(params);
    if (!TextUtils.isEmpty(query)) {
      path = path + "?" + query;
    }

    try {
      URL url = new URL("https", host, port, path);
      return getHttpAsyncUrl(url, bundle, callback, retryTime);
    } catch (Exception e) {
      LLog.re(TAG, "getHttpsRequestAsync:", e);
      if (callback != null) {
        callback.onFailure(-1, e, bundle);
      }
    }
    return false;
  }

  /**
   * connectTimeout and readTimeout are in milliseconds and go straight to HttpURLConnection, where
   * zero means no limit. A negative value throws inside the worker and is handled like a failed
   * attempt.
   */
  public boolean postHttpsAsyncTimeouts(
      String host, int port, String path, Map<String, String> params, Bundle bundle,
      ResponseCallback callback, int retryTime, int connectTimeout, int readTimeout) {

    if (TextUtils.isEmpty(host) || TextUtils.isEmpty(path)) {
      return false;
    }
    try {
      URL url = new URL("https", host, port, path);
      return postHttpAsyncUrlTimeouts(url, SdkConstants.ApiConstants.buildQuery(params), bundle,
          callback,
          retryTime,
          connectTimeout, readTimeout, false);
    } catch (Exception e) {
      LLog.re(TAG, "postHttpsRequestAsync:", e);
      if (callback != null) {
        callback.onFailure(-1, e, bundle);
      }
    }
    return false;
  }

  /**
   * Sends over plain http with no retries through postHttpAsyncUrlTimed, so the single attempt has
   * 2000 ms connect and read timeouts. shouldCompress switches the body to gzip.
   */
  public boolean postHttpAsyncFlag(
      String host, int port, String path, Map<String, String> params, Bundle bundle,
      ResponseCallback callback, boolean shouldCompress) {

    if (TextUtils.isEmpty(host) || TextUtils.isEmpty(path)) {
      return false;
    }
    try {
      URL url = new URL("http", host, port, path);
      return postHttpAsyncUrlTimed(url, SdkConstants.ApiConstants.buildQuery(params), bundle, callback,
          0, shouldCompress,
          false);
    } catch (Exception e) {
      LLog.re(TAG, "postHttpRequestAsync:", e);
      if (callback != null) {
        callback.onFailure(-1, e, bundle);
      }
    }
    return false;
  }


  /**
   * Passes a null bundle, so callbacks receive null. Delegates to postHttpsAsyncFiveRetries, which
   * allows up to six attempts.
   */
  public boolean postHttpsAsyncRetry(
      String host,
      int port,
      String path,
      Map<String, String> params,
      ResponseCallback callback) {
    return postHttpsAsyncFiveRetries(host, port, path, params, null,
        callback);
  }

  /**
   * Resolves the host for each call, then allows five immediate retries, so at most six attempts
   * are made.
   */
  public boolean postAsyncToHost(String pathWithQuery, Map<String, String> params,
      Bundle bundle, ResponseCallback callback) {
    //host 通过该方法更新
    String host = resolveHost();
    return postHttpsAsyncFiveRetries(host, SdkConstants.ApiConstants.getPort(), pathWithQuery, params,
        bundle,
        callback);
  }

  /**
   * Passes retries and timeouts on to postHttpsAsyncTimeouts. Only the first attempt uses the
   * given timeouts.
   */
  public boolean postAsyncToHostTimeouts(String pathWithQuery, Map<String, String> params,
      Bundle bundle, ResponseCallback callback, int retries, int connectTimeout, int readTimeout) {
    //host 通过该方法更新
    String host = resolveHost();
    return postHttpsAsyncTimeouts(host, SdkConstants.ApiConstants.getPort(), pathWithQuery, params,
        bundle,
        callback,
        retries,
        connectTimeout, readTimeout);
  }

  /**
   * Same as postAsyncToHost, but without a bundle.
   */
  public boolean postAsyncToHostDefault(String pathWithQuery, Map<String, String> params,
      ResponseCallback callback) {
    //host 通过该方法更新
    String host = resolveHost();
    return postHttpsAsyncRetry(host, SdkConstants.ApiConstants.getPort(), pathWithQuery, params,
        callback);
  }

  /**
   * Blocking GET that reports through the callback. For a null URL or a negative retryTime it
   * returns false without a callback; with no network info it calls onFailure(-2) and returns
   * false. It returns true once any status arrived, including a final non-2xx that triggered
   * onFailure(status). It returns false after a thrown error on the last attempt. Each retry's
   * return value is passed back up the recursion.
   */
  public boolean getHttpAsyncUrl(URL url, Bundle bundle, ResponseCallback callback,
      int retryTime) throws MalformedURLException {
    if (url == null || retryTime < 0) {
      return false;
    }
    NetworkInfo info = DeviceUtils.getNetworkInfo(SdkManager.getInstance().getContext());
    if (info == null) {
      if (callback != null) {
        callback.onFailure(-2, null, bundle);
      }
      return false;
    }
    long startTimestamp = System.currentTimeMillis();
    HttpURLConnection httpConn = null;
    try {
      httpConn = (HttpURLConnection) url.openConnection();

      httpConn.setRequestMethod("GET");
      //disable cache 缓存
      httpConn.setRequestProperty("Accept-Encoding", "");
      httpConn.setUseCaches(false);
      httpConn.setConnectTimeout(CONNECT_TIMEOUT_MS);
      httpConn.setReadTimeout(READ_TIMEOUT_MS);

      httpConn.setRequestProperty(
          "x-log-llh-session-id", LogConfigSettingHelper.getInstance().getLogSessionId());

      httpConn.connect();

      int code = httpConn.getResponseCode();

      if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
        logRequestFailure(url, code);
        if (retryTime > 0) {
          URL httpsUrl = new URL(url.getProtocol(), resolveHost(), url.getPort(), url.getFile());
          return getHttpAsyncUrl(httpsUrl, bundle, callback, retryTime - 1);
        } else {
          if (callback != null) {
            callback.onFailure(code, null, bundle);
          }
        }
      } else {
        // read return content
        if (callback != null) {
          // The body is read after the status check and before finally disconnects. A read error
          // caught inside readStream still produces onSuccess, with a null body.
          callback.onSuccess(code, readStream(httpConn.getInputStream()), bundle);
        }
      }
      return true;
    } catch (Exception e) {
      LLog.re(TAG, "getHttpRequestAsync:", e);
      // onFailure(-1) is called once, when retries run out.
      if (retryTime > 0) {
        URL httpsUrl = new URL(url.getProtocol(), resolveHost(), url.getPort(), url.getFile());
        return getHttpAsyncUrl(httpsUrl, bundle, callback, retryTime - 1);
      } else {
        // retry times reach the max.
        if (callback != null) {
          callback.onFailure(-1, e, bundle);
        }
      }
      return false;
    } finally {
      if (httpConn != null) {
        httpConn.disconnect();
      }
    }
  }

  /**
   * Follows the same flow as postHttpAsyncUrl but applies connectTimeoutMs and readTimeoutMs to
   * this attempt only. A non-2xx status is logged only when no retries remain.
   */
  public boolean postHttpAsyncUrlTimeouts(
      URL url, String param, Bundle bundle, ResponseCallback callback, int retryTime,
      int connectTimeoutMs,
      int readTimeoutMs,
      boolean shouldCompress) throws MalformedURLException {
    if (url == null || retryTime < 0) {
      return false;
    }
    NetworkInfo info = DeviceUtils.getNetworkInfo(SdkManager.getInstance().getContext());
    if (info == null) {
      if (callback != null) {
        callback.onFailure(-2, null, bundle);
      }
      return false;
    }
    HttpURLConnection httpConn = null;
    try {
      httpConn = (HttpURLConnection) url.openConnection();
      httpConn.setRequestMethod("POST");
      httpConn.setRequestProperty("Accept-Encoding", "");
      httpConn.setUseCaches(false);
      httpConn.setConnectTimeout(connectTimeoutMs);
      httpConn.setReadTimeout(readTimeoutMs);
      httpConn.setDoOutput(true);
      httpConn.setRequestProperty(
          "x-log-llh-session-id", LogConfigSettingHelper.getInstance().getLogSessionId());

      // write parameters
      OutputStream os = httpConn.getOutputStream();
      if (shouldCompress) {
        writeGzipString(param, os);
      } else {
        writeString(param, os);
      }
      httpConn.connect();

      int code = httpConn.getResponseCode();

      if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
        if (retryTime > 0) {
          // retries fall back to the default timeouts
          URL httpsUrl = new URL(url.getProtocol(), resolveHost(), url.getPort(), url.getFile());
          return postHttpAsyncUrl(httpsUrl, param, bundle, callback, retryTime - 1,
              shouldCompress);
        } else {
          logRequestFailure(url, code);
          if (callback != null) {
            callback.onFailure(code, null, bundle);
          }
        }
      } else {
        // read return content
        if (callback != null) {
          callback.onSuccess(code, readStream(httpConn.getInputStream()), bundle);
        }
      }
      return true;
    } catch (Exception e) {
      LLog.re(TAG, "postHttpRequestAsync:", e);
      if (retryTime > 0) {
        URL httpsUrl = new URL(url.getProtocol(), resolveHost(), url.getPort(), url.getFile());
        return postHttpAsyncUrl(httpsUrl, param, bundle, callback, retryTime - 1,
            shouldCompress);
      } else {
        // retry times reach the max.
        if (callback != null) {
          callback.onFailure(-1, e, bundle);
        }
      }
      return false;
    } finally {
      if (httpConn != null) {
        httpConn.disconnect();
      }
    }
  }

  /**
   * Follows the same flow as postHttpAsyncUrl, but this attempt uses 8000 / 4 = 2000 ms for both
   * the connect and the read timeout.
   */
  public boolean postHttpAsyncUrlTimed(URL url, String param, Bundle bundle,
      ResponseCallback callback,
      int retryTime, boolean shouldCompress, boolean Time) throws MalformedURLException {
    if (url == null || retryTime < 0) {
      return false;
    }
    NetworkInfo info = DeviceUtils.getNetworkInfo(SdkManager.getInstance().getContext());
    if (info == null) {
      if (callback != null) {
        callback.onFailure(-2, null, bundle);
      }
      return false;
    }
    long startTimestamp = System.currentTimeMillis();
    HttpURLConnection httpConn = null;
    try {
      httpConn = (HttpURLConnection) url.openConnection();
      httpConn.setRequestMethod("POST");
      httpConn.setRequestProperty("Accept-Encoding", "");
      httpConn.setUseCaches(false);
      httpConn.setConnectTimeout(SHORT_CONNECT_TIMEOUT_MS / 4);
      httpConn.setReadTimeout(SHORT_CONNECT_TIMEOUT_MS / 4);
      httpConn.setDoOutput(true);
      httpConn.setRequestProperty(
          "x-log-llh-session-id", LogConfigSettingHelper.getInstance().getLogSessionId());

      // write parameters
      OutputStream os = httpConn.getOutputStream();
      if (shouldCompress) {
        writeGzipString(param, os);
      } else {
        writeString(param, os);
      }
      httpConn.connect();

      int code = httpConn.getResponseCode();

      if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
        if (retryTime > 0) {
          // retries fall back to the default timeouts
          URL httpsUrl = new URL(url.getProtocol(), resolveHost(), url.getPort(), url.getFile());
          return postHttpAsyncUrl(httpsUrl, param, bundle, callback, retryTime - 1,
              shouldCompress);
        } else {
          logRequestFailure(url, code);
          if (callback != null) {
            callback.onFailure(code, null, bundle);
          }
        }
      } else {
        // read return content
        if (callback != null) {
          callback.onSuccess(code, readStream(httpConn.getInputStream()), bundle);
        }
      }
      return true;
    } catch (Exception e) {
      LLog.re(TAG, "postHttpRequestAsync:", e);
      if (retryTime > 0) {
        URL httpsUrl = new URL(url.getProtocol(), resolveHost(), url.getPort(), url.getFile());
        return postHttpAsyncUrl(httpsUrl, param, bundle, callback, retryTime - 1,
            shouldCompress);
      } else {
        // retry times reach the max.
        if (callback != null) {
          callback.onFailure(-1, e, bundle);
        }
      }
      return false;
    } finally {
      if (httpConn != null) {
        httpConn.disconnect();
      }
    }
  }

  /**
   * Core POST worker for the callback variants. The other async POST workers retry through it,
   * except postHttpsAsyncUrl on thrown errors. Retries here start at once, without a delay, and
   * the callback is called once per chain. Example: retryTime 5 and six connection timeouts make
   * six attempts, call onFailure(-1) once and return false.
   */
  public boolean postHttpAsyncUrl(URL url, String param, Bundle bundle, ResponseCallback callback,
      int retryTime, boolean shouldCompress) throws MalformedURLException {
    if (url == null || retryTime < 0) {
      return false;
    }
    NetworkInfo info = DeviceUtils.getNetworkInfo(SdkManager.getInstance().getContext());
    if (info == null) {
      if (callback != null) {
        callback.onFailure(-2, null, bundle);
      }
      return false;
    }
    long startTimestamp = System.currentTimeMillis();
    HttpURLConnection httpConn = null;
    try {
      httpConn = (HttpURLConnection) url.openConnection();
      httpConn.setRequestMethod("POST");
      httpConn.setRequestProperty("Accept-Encoding", "");
      httpConn.setUseCaches(false);
      httpConn.setConnectTimeout(CONNECT_TIMEOUT_MS);
      httpConn.setReadTimeout(READ_TIMEOUT_MS);
      httpConn.setDoOutput(true);
      httpConn.setRequestProperty(
          "x-log-llh-session-id", LogConfigSettingHelper.getInstance().getLogSessionId());

      // write parameters
      OutputStream os = httpConn.getOutputStream();
      if (shouldCompress) {
        writeGzipString(param, os);
      } else {
        writeString(param, os);
      }
      httpConn.connect();

      int code = httpConn.getResponseCode();

      if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
        if (retryTime > 0) {
          URL httpsUrl = new URL(url.getProtocol(), resolveHost(), url.getPort(), url.getFile());
          return postHttpAsyncUrl(httpsUrl, param, bundle, callback, retryTime - 1, shouldCompress);
        } else {
          logRequestFailure(url, code);
          if (callback != null) {
            callback.onFailure(code, null, bundle);
          }
        }
      } else {
        // read return content
        if (callback != null) {
          callback.onSuccess(code, readStream(httpConn.getInputStream()), bundle);
        }
      }
      return true;
    } catch (Exception e) {
      LLog.re(TAG, "postHttpRequestAsync:", e);
      if (retryTime > 0) {
        URL httpsUrl = new URL(url.getProtocol(), resolveHost(), url.getPort(), url.getFile());
        return postHttpAsyncUrl(httpsUrl, param, bundle, callback, retryTime - 1, shouldCompress);
      } else {
        // retry times reach the max.
        if (callback != null) {
          callback.onFailure(-1, e, bundle);
        }
      }
      return false;
    } finally {
      if (httpConn != null) {
        httpConn.disconnect();
      }
    }
  }

  /**
   * Resolves the host and sends through postHttpsAsyncPurchase. If every attempt throws, the
   * calling thread spends 325 s in retry delays alone.
   */
  public boolean postHttpsAsyncToHost(String pathWithQuery, Map<String, String> params,
      ResponseCallback callback) {
    //host 通过该方法更新
    String host = resolveHost();
    return postHttpsAsyncPurchase(host, SdkConstants.ApiConstants.getPort(), pathWithQuery, params,
        callback);
  }

  /**
   * Makes a single https attempt with param as the raw body, without retries or compression.
   */
  public boolean postHttpsAsyncRaw(
      String host, int port, String path, String param, Bundle bundle,
      ResponseCallback callback) {
    if (TextUtils.isEmpty(host) || TextUtils.isEmpty(path)) {
      return false;
    }
    try {
      URL url = new URL("https", host, port, path);
      return postHttpAsyncUrl(url, param, bundle, callback, 0, false);
    } catch (Exception e) {
      LLog.re(TAG, "postHttpsRequestAsync:", e);
      if (callback != null) {
        callback.onFailure(-1, e, bundle);
      }
    }
    return false;
  }

  /**
   * Zero retries, so only one GET attempt is made.
   */
  public boolean getHttpsAsyncDefault(String host, int port, String path,
      Map<String, String> params, Bundle bundle, ResponseCallback callback) {
    return getHttpsAsync(host, port, path, params, bundle, callback, 0);
  }

  /**
   * @param host host
   * @param port port. set to -1 to use default port
   * @param path request path start with '/'
   */
  public boolean postHttpsAsyncWithRetries(
      String host, int port, String path, Map<String, String> params, Bundle bundle,
      ResponseCallback callback, int retryTime) {
    // Encodes params as the body; retryTime extra attempts follow immediately, without any delay.
    if (TextUtils.isEmpty(host) || TextUtils.isEmpty(path)) {
      return false;
    }
    try {
      URL url = new URL("https", host, port, path);
      return postHttpAsyncUrl(url, SdkConstants.ApiConstants.buildQuery(params), bundle, callback,
          retryTime,
          false);
    } catch (Exception e) {
      LLog.re(TAG, "postHttpsRequestAsync:", e);
      if (callback != null) {
        callback.onFailure(-1, e, bundle);
      }
    }
    return false;
  }

  /**
   * Synchronous https POST. Returns null when building the URL throws, or when a retry URL inside
   * postHttpSyncUrl does.
   */
  public Response postHttpsSync(
      String host, int port, String path, Map<String, String> params, Bundle bundle,
      int retryTime) {
    if (TextUtils.isEmpty(host) || TextUtils.isEmpty(path)) {
      return null;
    }
    try {
      URL url = new URL("https", host, port, path);
      return postHttpSyncUrl(url, SdkConstants.ApiConstants.buildQuery(params), bundle, retryTime,
          false);
    } catch (Exception e) {
      LLog.w(TAG, "postHttpsRequestSync:", e);
    }
    return null;
  }

  /**
   * @param host host
   * @param port port. set to -1 to use default port
   * @param path request path start with '/'
   */
  public boolean postHttpsAsyncPurchase(
      String host, int port, String path, Map<String, String> params, ResponseCallback callback) {
    // Starts a chain of 20 retries (21 attempts) with a null bundle. postHttpsAsyncUrl treats the
    // value 20 as its first attempt, so this literal and the one checked there must match.
    if (TextUtils.isEmpty(host) || TextUtils.isEmpty(path)) {
      return false;
    }
    try {
      URL url = new URL("https", host, port, path);

      return postHttpsAsyncUrl(url, SdkConstants.ApiConstants.buildQuery(params), null, callback,
          20, false);
    } catch (Exception e) {
      LLog.re(TAG, "postHttpsRequestAsyncPurchase:", e);
      if (callback != null) {
        callback.onFailure(-1, e, null);
      }
    }
    return false;
  }


  // 请求失败的重试
  public boolean postHttpsAsyncUrl(
      URL url, String param, Bundle bundle, ResponseCallback callback, int retryTime,
      boolean shouldCompress)
      throws MalformedURLException {
    // Worker for the purchase chain. Thrown errors are retried here, each after a delay from
    // resolveHostUrl. Starting from 20, counts 20 to 10 wait 5000 ms each (11 waits) and counts 9
    // to 1 wait 30000 ms each (9 waits), which adds up to 325 s before the attempt at count 0.
    if (url == null || retryTime < 0) {
      return false;
    }
    NetworkInfo info = DeviceUtils.getNetworkInfo(SdkManager.getInstance().getContext());
    if (info == null) {
      if (callback != null) {
        callback.onFailure(-2, null, bundle);
      }
      return false;
    }
    long startTimestamp = System.currentTimeMillis();
    HttpURLConnection httpConn = null;
    try {
      httpConn = (HttpURLConnection) url.openConnection();
      httpConn.setRequestMethod("POST");
      httpConn.setRequestProperty("Accept-Encoding", "");
      httpConn.setUseCaches(false);
      // the first attempt (20) and the last one use the default timeouts
      if (retryTime > 0 && retryTime != 20) {
        httpConn.setConnectTimeout(SHORT_CONNECT_TIMEOUT_MS);
        httpConn.setReadTimeout(LONG_READ_TIMEOUT_MS);
      } else {
        httpConn.setConnectTimeout(CONNECT_TIMEOUT_MS);
        httpConn.setReadTimeout(READ_TIMEOUT_MS);
      }
      httpConn.setRequestProperty(
          "x-log-llh-session-id", LogConfigSettingHelper.getInstance().getLogSessionId());
      // write parameters
      httpConn.setDoOutput(true);

      OutputStream os = httpConn.getOutputStream();
      if (shouldCompress) {
        writeGzipString(param, os);
      } else {
        writeString(param, os);
      }
      httpConn.connect();

      int code = httpConn.getResponseCode();

      // A non-2xx status leaves this method for good: the rest of the chain runs in
      // postHttpAsyncUrl with the remaining count, no delays and the default timeouts.
      if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
        if (retryTime > 0) {
          URL httpsUrl = new URL(url.getProtocol(), resolveHost(), url.getPort(), url.getFile());
          return postHttpAsyncUrl(httpsUrl, param, bundle, callback, retryTime - 1,
              shouldCompress);
        } else {
          logRequestFailure(url, code);
          if (callback != null) {
            callback.onFailure(code, null, bundle);
          }
        }
      } else {
        // read return content
        if (callback != null) {
          callback.onSuccess(code, readStream(httpConn.getInputStream()), bundle);
        }
      }
      return true;
    } catch (Exception e) {
      LLog.re(TAG, "postHttpRequestAsyncPurchase:", e);
      // Runs on every thrown attempt, logging code 0 together with the request body.
      logRequestFailureWithBody(url, 0, param);
      if (retryTime > 0) {
        // When the first attempt throws, onFailure(-1) is called at once and the retries continue,
        // so the same chain can later also deliver onSuccess or another onFailure.
        if (retryTime == 20 && callback != null) {
          callback.onFailure(-1, e, bundle);
        }
        URL httpsUrl = resolveHostUrl(retryTime, url);
        return postHttpsAsyncUrl(httpsUrl, param, bundle, callback, retryTime - 1, shouldCompress);
      } else {
        // retry times reach the max.
        if (callback != null) {
          callback.onFailure(-1, e, bundle);
        }
      }
      return false;
    } finally {
      if (httpConn != null) {
        httpConn.disconnect();
      }
    }
  }


  /**
   * Makes a single attempt over plain http (retryTime 0), with params encoded as the body.
   */
  public boolean postHttpAsyncRetry(
      String host, int port, String path, Map<String, String> params, Bundle bundle,
      ResponseCallback callback) {
    if (TextUtils.isEmpty(host) || TextUtils.isEmpty(path)) {
      return false;
    }
    try {
      URL url = new URL("http", host, port, path);
      return postHttpAsyncUrl(url, SdkConstants.ApiConstants.buildQuery(params), bundle, callback, 0,
          false);
    } catch (Exception e) {
      LLog.re(TAG, "postHttpRequestAsync:", e);
      if (callback != null) {
        callback.onFailure(-1, e, bundle);
      }
    }
    return false;
  }

  /**
   * @param host host
   * @param port port. set to -1 to use default port
   * @param path request path start with '/'
   */
  public boolean postHttpsAsyncFiveRetries(
      String host, int port, String path, Map<String, String> params, Bundle bundle,
      ResponseCallback callback) {
    // Five retries with no delay, so at most six attempts go through postHttpAsyncUrl.
    if (TextUtils.isEmpty(host) || TextUtils.isEmpty(path)) {
      return false;
    }
    try {
      URL url = new URL("https", host, port, path);
      return postHttpAsyncUrl(url, SdkConstants.ApiConstants.buildQuery(params), bundle, callback, 5,
          false);
    } catch (Exception e) {
      LLog.re(TAG, "postHttpsRequestAsync:", e);
      if (callback != null) {
        callback.onFailure(-1, e, bundle);
      }
    }
    return false;
  }


  @Override
  public void onCreate() {
    // Restarts the log numbering used by getHttpSyncUrl.
    requestSequence = 0;
  }

  @Override
  public void onDestroy() {
  }

  /**
   * Compresses the body with GZIPOutputStream. Closing the writer finishes the gzip trailer and
   * closes the connection's stream; a flush alone would leave the compressed body incomplete. A
   * null or empty string writes nothing, and errors are logged and swallowed.
   */
  private void writeGzipString(String output, OutputStream os) {
    if (TextUtils.isEmpty(output) || os == null) {
      return;
    }
    BufferedWriter writer = null;
    try {
      writer = new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(os)));
      writer.write(output);
      writer.flush();
    } catch (Exception e) {
      LLog.w(TAG, "writeStringToStreamWithGzip:", e);
    } finally {
      if (writer != null) {
        try {
          writer.close();
        } catch (Exception e) {
          LLog.w(TAG, "writeStringToStreamWithGzip:", e);
        }
      }
    }
  }
}
