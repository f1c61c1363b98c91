package com.galnotra.sdk;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A page shown inside a screen: a title line above a WebView, both put into the given frame
 * (beneath the views the frame already holds, such as its back button).
 */
public class WebViewController {

    public final FrameLayout container;
    public final TextView titleView;
    public final WebView webView;
    private boolean clearHistory;

    public WebViewController(FrameLayout container) {
        this.container = container;
        Context context = container.getContext();
        int titleHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(17);
        titleView.setTextColor(context.getResources().getColor(R.color.lilith_sdk_common_title_text));
        layout.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleHeight));
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (clearHistory) {
                    clearHistory = false;
                    view.clearHistory();
                }
            }
        });
        layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        container.addView(layout, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Opens the url; with clearHistory, going back no longer returns to the pages before it. */
    public void loadUrl(boolean clearHistory, String url) {
        this.clearHistory = clearHistory;
        webView.loadUrl(url);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** Goes one page back and answers true, or answers false when there is no page to go back to. */
    public boolean goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void destroy() {
        container.removeView((ViewGroup) webView.getParent());
        webView.destroy();
    }
}
