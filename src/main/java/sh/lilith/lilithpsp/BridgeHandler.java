package sh.lilith.lilithpsp;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;

import sh.lilith.lilithpsp.common.LilithPSPJavascriptCallbackHelper;

/**
 * One bridge call of the page, named by the handler the page gave in its jsbridge:// URL.
 */
public class BridgeHandler {
    public interface Callback {
        void onResult(String params, BridgeHandler handler);
    }

    public String handlerName;

    /**
     * Asks the page for Bridge.getParam(handlerName). The page answers on the WebView's bridge
     * thread; the callback gets that answer (a JSON string) on the main thread.
     */
    public void handle(WebView webView, final Callback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        LilithPSPJavascriptCallbackHelper.getInstance().addCallback(handlerName, new LilithPSPJavascriptCallbackHelper.Callback() {
            @Override
            public void onStringReturn(final String data, String name) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(data, BridgeHandler.this);
                    }
                });
            }
        });
        // The name is passed as a quoted string both times, so any handler name is valid here.
        String name = JSONObject.quote(handlerName);
        webView.loadUrl("javascript:" + LilithPSPJavascriptCallbackHelper.getJavaScriptName()
                + ".getParamString(Bridge.getParam(" + name + "), " + name + ");void(0);");
    }

    /**
     * Answers the page with Bridge.postMessage(message), from any thread.
     */
    public void respond(final WebView webView, JSONObject message) {
        final String jsCode = "javascript:Bridge.postMessage(" + message + ");void(0);";
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(jsCode);
            }
        });
    }
}
