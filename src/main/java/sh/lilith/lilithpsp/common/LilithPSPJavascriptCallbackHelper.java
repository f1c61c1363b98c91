package sh.lilith.lilithpsp.common;

import android.webkit.JavascriptInterface;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Exposed to page JavaScript. One shared instance holds the pending callbacks keyed by handler
 * name; the page answers through getParamString, on the WebView's bridge thread.
 */
public class LilithPSPJavascriptCallbackHelper {
    public interface Callback {
        void onStringReturn(String data, String name);
    }

    public static final LilithPSPJavascriptCallbackHelper INSTANCE = new LilithPSPJavascriptCallbackHelper();

    public Map<String, Callback> callbacks = new ConcurrentHashMap<>();

    public static LilithPSPJavascriptCallbackHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Must equal the name this object is registered under in the WebView.
     */
    public static String getJavaScriptName() {
        return "LilithPSPJavascriptCallbackHelper";
    }

    public void addCallback(String name, Callback callback) {
        callbacks.put(name, callback);
    }

    /**
     * The page's answer for name; the callback waiting for it is called once and removed.
     */
    @JavascriptInterface
    public void getParamString(String param, String name) {
        Callback callback = name == null ? null : callbacks.remove(name);
        if (callback != null) {
            callback.onStringReturn(param, name);
        }
    }
}
