/*
 * Forwards four page callbacks of a WebView (progress, icon, title and touch-icon URL) first to
 * the base WebChromeClient and then to an optional delegate. A caller can plug in its own client
 * at run time through setDelegate. Other callbacks keep only the base behaviour.
 */
package com.galnotra.sdk;

import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Delegating the web chrome client, which can be used as non-derived class or derived by specifying the underlying client.
 */
public class DelegatingChromeClient extends WebChromeClient {
    /**
     * May be null, in which case each forwarded callback does only the base work.
     */
    public WebChromeClient delegate;
    public WebChromeClient getDelegate() {
        return delegate;
    }

    public void setDelegate(WebChromeClient delegate) {
        this.delegate = delegate;
    }


    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The base call runs before the delegate, so the delegate sees each event after the
        // default handling.
        super.onProgressChanged(view, newProgress);
        if (delegate != null){
            delegate.onProgressChanged(view,newProgress);
        }
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        if (delegate != null){
            delegate.onReceivedIcon(view,icon);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (delegate != null){
            delegate.onReceivedTitle(view,title);
        }
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
        if (delegate != null){
            delegate.onReceivedTouchIconUrl(view,url,precomposed);
        }
    }
}
