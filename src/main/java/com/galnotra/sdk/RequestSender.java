/*
 * Sends query request 319 through a chain of steps. requestQuery copies the caller's map and looks
 * up the path, postRequest posts a PostTask to the main handler, PostTask enqueues a QueryTask on
 * the request queue, and QueryTask starts an asynchronous HTTPS post. The reply returns to
 * onResult through ResponseListener, and only code 319 is forwarded to notifyResult.
 */
package com.galnotra.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestSender extends BaseHandler {

    public void requestQuery(Map<String, String> params) {
        // Copying keeps later changes to the caller's map out of the queued request; a null input
        // gives an empty map.
        Map<String, String> map = new HashMap<>();
        if (params != null) {
            map.putAll(params);
        }

        String path = SdkConstants.ApiConstants.pathByCode.get(319);
        postRequest(319, path, map);
    }

    private void postRequest(int code, String path, Map<String, String> params) {
        // A code with no mapped path fails at once with a null JSON instead of being posted.
        if (TextUtils.isEmpty(path)) {
            this.onResult(code, null, null, false, 10021002, null);
            return;
        }

        Handler mainHandler = SdkManager.getManager().getExecutors().getMainHandler();
        mainHandler.post(new PostTask(path, code, params));
    }

    @Override
    public void onResult(int code, Map<String, String> params, Bundle data, boolean isSuccess, int errorCode, JSONObject jsonObject) {
        if (code == 319) {
            super.notifyResult(code, isSuccess, params, errorCode, jsonObject);
        }
    }

    public class PostTask implements Runnable {
        private final String path;
        private final int code;
        private final Map params;

        public PostTask(String path, int code, Map params) {
            this.path = path;
            this.code = code;
            this.params = params;
        }

        @Override
        public void run() {
            // PostTask hands itself to QueryTask, which reads path, code and params from this
            // enclosing PostTask.
            SdkManager.getManager().getRequestQueue().enqueue(params, new QueryTask(this));
        }

        public class QueryTask implements Runnable {
            private final PostTask postTask;

            public QueryTask(PostTask postTask) {
                this.postTask = postTask;
            }

            public void run() {
                HttpsEngine httpsEngine = SdkManager.getManager().getHttpsEngine();

                // The callback gets the port and the path looked up again by code, alongside the
                // same params sent in the post.
                ResponseCallback callback = new ResponseCallback(new ResponseListener(code, params), SdkConstants.ApiConstants.getDevPort(), SdkConstants.ApiConstants.pathByCode.get(code), params);
                httpsEngine.postAsyncToHostTimeouts(path, params, null, callback, 0, 2000, 2000);
            }
        }
    }
}
