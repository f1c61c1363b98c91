/*
 * Forwards two WebView page events to one replaceable callback, so the owner can react to finished
 * loads and take over URL loading without subclassing.
 */
package sh.lilith.lilithpsp.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class LilithPSPWebViewClient extends WebViewClient {
    public interface Callback {
        void onPageFinished(WebView view, String url);
        boolean shouldOverrideUrlLoading(WebView view, String url);
    }

    /**
     * Optional. While null, both overrides fall back to default WebView behaviour.
     */
    public Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The base WebViewClient method is not called, with or without a callback.
        if (callback != null) {
            callback.onPageFinished(view, url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (callback != null) {
            return callback.shouldOverrideUrlLoading(view, url);
        }
        // Returning false lets the WebView load the URL itself.
        return false;
    }
}
