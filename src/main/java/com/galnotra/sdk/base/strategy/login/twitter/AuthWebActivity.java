/*
 * Shows a full-screen WebView for an OAuth authorization page and returns to the caller once the
 * page navigates to the configured callback URL. onCreate reads the URL and optional title extras,
 * inflates the layout, then wires the views and the WebView clients. The back button ends with
 * RESULT_CANCELED. A navigation that starts with the callback URL ends with RESULT_OK and carries
 * that whole URL in EXTRA_CALLBACK, while any other navigation is loaded in the same WebView.
 * Cookies are cleared and the WebView is destroyed when the activity goes away.
 */
package com.galnotra.sdk.base.strategy.login.twitter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkManager;
import com.galnotra.sdk.base.activity.NotchActivity;
import com.galnotra.sdk.common.util.LLog;

/**
 * 浏览器窗口
 */
public class AuthWebActivity extends NotchActivity implements View.OnClickListener {

    public static final String TAG = "AuthWebActivity";

    public static final String EXTRA_URL = "extra_url";

    public static final String EXTRA_TITLE = "extra_title";

    public static final String EXTRA_CALLBACK = "extra_callback";

    public String url = null;

    public String title = "";

    // 导航栏相关
    public LinearLayout titleBarLayout;
    public TextView titleView;
    public ImageButton backButton;

    // 内容显示view
    public ProgressBar progressBar;
    public WebView webView;

    /**
     * 以回调方式返回结果
     */
    private void finishWithCallback(String callbackUrl) {
        // The full callback URL, query included, is returned so the caller can read the OAuth
        // parameters from it.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_CALLBACK, callbackUrl);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean isImmersive() {
        return true;
    }

    @Override
    public boolean isFullscreen() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled, and leaving through it reports RESULT_CANCELED to the
        // caller.
        if (v == backButton) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // 如果没有传递url参数，设置RESULT_CANCELED
        if (intent.hasExtra(EXTRA_URL)) {
            url = intent.getStringExtra(EXTRA_URL);
        } else {
            // Without a URL extra the result is preset to RESULT_CANCELED. The layout and WebView
            // are still set up below.
            setResult(Activity.RESULT_CANCELED);
        }
        if (intent.hasExtra(EXTRA_TITLE)) {
            title = intent.getStringExtra(EXTRA_TITLE);
        }

        //设置顶部视图延伸状态栏处理
        setTopViewOfStatusBar(new Rect(0, 0, 0, 0));

        // The layout must be set before initViews, because its findViewById calls need it.
        // initWebView then depends on webView and url being assigned.
        setContentView(R.layout.auth_web_activity);
        initViews();
        initWebView();
    }

    private void initViews() {
        titleBarLayout = findViewById(R.id.aw_ll_web_safe);
        // The title bar is registered as the notch-safe view and given the browser title bar
        // colour.
        super.setNotchSafeView(titleBarLayout, R.color.lilith_sdk_common_browser_title_bar);
        webView = findViewById(R.id.aw_webview_contebnt);
        backButton = findViewById(R.id.aw_ib_back);
        backButton.setOnClickListener(this);
        progressBar = findViewById(R.id.aw_pb_loading);
        titleView = findViewById(R.id.aw_tv_title);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        // A range of 0 to 100 matches the progress values that WebChromeClient.onProgressChanged
        // delivers.
        progressBar.setMax(100);
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void initWebView() {
        // The callback URL is read from the SDK config once and captured by the client below.
        final String callbackUrl = SdkManager.getInstance().getConfig().getTwitterCallbackUrl();
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the part before '?' is logged, which keeps the OAuth query parameters out
                // of the log.
                LLog.d(TAG, "url-->" + (url == null ? null : url.split("\\?")[0]));
                if (!TextUtils.isEmpty(url)) {
                    // This is a prefix match. With a callback value of cb, the URL
                    // cb?oauth_token=a&oauth_verifier=b matches and finishes the activity.
                    if (url.startsWith(callbackUrl)) {
                        // 加载的url与回调链接匹配时返回结果
                        finishWithCallback(url);
                        return false;
                    } else {
                        LLog.w(TAG, "callbackUrl not equal " + url);
                        // The URL is loaded by hand and true is returned, so the WebView does not
                        // also load it itself.
                        webView.loadUrl(url);
                        return true;
                    }
                } else {
                    // An empty URL is consumed and nothing is loaded.
                    return true;
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }

        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 清除cookies
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();

        // 释放 WebView 相关资源
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearCache(true);
        webView.destroy();
    }
}
