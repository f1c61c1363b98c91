/*
 * Keeps one shared instance that allows at most one captcha dialog at a time, tracked in dialog.
 * startVerify builds the page URL from the resolved host and port, then creates a dialog holding a
 * JavaScript-enabled WebView with a bridge object. It reports "showing", then loads the page and
 * shows the dialog. The page's bridge call (moved to the main thread) and a cancel both lead to
 * finish, which acts only for the current dialog. finish parses the result, calls the callback,
 * reports "not showing" and, for an outside caller, broadcasts the result.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.galnotra.sdk.common.util.LLog;

import org.json.JSONObject;

/**
 * The captcha a login or an outside caller must pass. The captcha page of the SDK server
 * (captchaPath, on the SDK host) runs in a WebView dialog and hands its result to the page's
 * bridge: LilithCaptcha.onResult({"ret":0,"appid","ticket","randstr"}). The result goes to the
 * callback; for an outside caller it goes out as broadcast type 32 (with the caller's flag), and
 * type 36 tells the game side whether a captcha is showing.
 */
public class CaptchaVerifier {

    public static final String TAG = "CaptchaVerifier";

    public interface Callback {
        void onFail(String errInfo);

        void onSuccess(String sdkAppId, String ticket, String randStr);
    }

    public interface ThirdPartyLoginListener extends Callback {
    }

    private static final CaptchaVerifier INSTANCE = new CaptchaVerifier();

    /**
     * The dialog now on screen; set in startVerify, cleared in finish, read by isVerifying.
     */
    private Dialog dialog;

    public static CaptchaVerifier getInstance() {
        return INSTANCE;
    }

    public boolean isVerifying() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Shows the captcha of the service type (e.g. "qq"). context, notifyUrl and flag are the
     * outside caller's and go with the page request; notifyOutside sends the outcome as broadcasts.
     */
    public void startVerify(final Activity activity, String serviceType, String context, String notifyUrl,
                            final String flag, final boolean notifyOutside, final Callback callback) {
        // A request while a captcha is already showing is dropped, and its callback never hears
        // anything.
        if (activity == null || activity.isFinishing() || isVerifying()) {
            return;
        }
        // The authority is host and port joined as "host:port". Each query value is encoded by the
        // builder, and the service type goes under captchaTypeKey.
        String url = new Uri.Builder().scheme("https")
                .encodedAuthority(SdkManager.getInstance().getHttpsEngine().resolveHost() + ":" + SdkConstants.ApiConstants.getPort())
                .encodedPath(SdkConstants.ApiConstants.captchaPath)
                .appendQueryParameter(SdkConstants.ApiConstants.captchaTypeKey, serviceType)
                .appendQueryParameter("context", context)
                .appendQueryParameter("notify_url", notifyUrl)
                .appendQueryParameter("flag", flag)
                .build().toString();
        final Dialog shown = new Dialog(activity);
        shown.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onResult(final String json) {
                // Bridge methods are called on a WebView background thread, not the main one, so
                // the dialog work is posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        finish(activity, shown, json, flag, notifyOutside, callback);
                    }
                });
            }
        }, "LilithCaptcha");
        shown.setContentView(webView);
        // Back key or outside touch cancels; finish gets a null result, which counts as a cancel.
        shown.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                finish(activity, shown, null, flag, notifyOutside, callback);
            }
        });
        // Set before the page loads and the dialog shows, so isVerifying is already true when this
        // method returns.
        dialog = shown;
        notifyState(activity, notifyOutside, true);
        webView.loadUrl(url);
        shown.show();
    }

    public void verify(Activity activity, String serviceType, String context, String notifyUrl, String flag,
                       boolean notifyOutside, ThirdPartyLoginListener listener) {
        startVerify(activity, serviceType, context, notifyUrl, flag, notifyOutside, listener);
    }

    public void start(Activity activity, String serviceType, String context, String notifyUrl, String flag,
                      boolean notifyOutside, Callback callback) {
        startVerify(activity, serviceType, context, notifyUrl, flag, notifyOutside, callback);
    }

    /** The captcha shows in a dialog of the caller's activity, so no result comes back through here. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    private void finish(Activity activity, Dialog shown, String json, String flag, boolean notifyOutside,
                        Callback callback) {
        // Both the bridge and a cancel can end the same dialog; only the first call matches and
        // acts. Dismissing here does not fire the cancel listener.
        if (dialog != shown) {
            return;
        }
        dialog = null;
        shown.dismiss();
        JSONObject result = null;
        try {
            result = json == null ? null : new JSONObject(json);
        } catch (Exception e) {
            LLog.w(TAG, "bad captcha result", e);
        }
        // -20 when there is no result (cancelled or unparseable), -1 when the JSON lacks ret. For
        // example, {"ret":0,"appid":"a","ticket":"t","randstr":"r"} gives onSuccess("a", "t",
        // "r").
        int ret = result == null ? -20 : result.optInt("ret", -1);
        String ticket = result == null ? "" : result.optString("ticket");
        String randStr = result == null ? "" : result.optString("randstr");
        if (callback != null) {
            if (ret == 0) {
                callback.onSuccess(result.optString("appid"), ticket, randStr);
            } else {
                // The failure text is the page's raw JSON, even if it failed to parse, or "cancel"
                // when the dialog was cancelled.
                callback.onFail(json == null ? "cancel" : json);
            }
        }
        // The "not showing" state goes out before the result broadcast, so the game side sees the
        // dialog closed first.
        notifyState(activity, notifyOutside, false);
        if (notifyOutside) {
            // The action is the string getSdkDataDir returns, the same one notifyState uses, so
            // one receiver takes both types; setPackage limits delivery to this app.
            Intent intent = new Intent(SdkConstants.SdkPaths.getSdkDataDir(activity));
            intent.putExtra("type", 32);
            intent.putExtra("success", ret == 0);
            // The ticket goes out as "token" and randstr as "notify_result"; error_code carries
            // ret, so -20 for a cancel.
            intent.putExtra("token", ticket);
            intent.putExtra("notify_result", randStr);
            intent.putExtra("error_code", ret);
            intent.putExtra("flag", flag);
            intent.setPackage(activity.getPackageName());
            activity.sendBroadcast(intent);
        }
    }

    private static void notifyState(Activity activity, boolean notifyOutside, boolean showing) {
        // Only outside callers get state broadcasts; for the others nothing is sent.
        if (notifyOutside) {
            Intent intent = new Intent(SdkConstants.SdkPaths.getSdkDataDir(activity));
            intent.putExtra("type", 36);
            intent.putExtra("success", showing);
            intent.setPackage(activity.getPackageName());
            activity.sendBroadcast(intent);
        }
    }
}
