/*
 * Runs one server version query per component lifetime and caches its outcome for listeners.
 * checkVersion moves the state from IDLE to PROCESSING. It becomes SUCCESS or FAILED when
 * versionCallback receives the reply through SdkManager. addListener either starts the check,
 * replays the cached outcome, or reports that a check is running. succeed and fail notify the
 * listener held at that moment and then clear the weak reference. The callback removes itself
 * after its first reply, so later replies leave the cached result unchanged.
 */
package com.galnotra.sdk;

import android.text.TextUtils;

import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 负责在初始化后的当前生命周期周期内查询服务器版本更新
 *
 */
public class VersionChecker extends Component {

    public static final String TAG = "VersionCheckManager";
    /**
     * Values for state. Only setState writes them, and it is called only from synchronized
     * methods.
     */
    public static final int STATE_IDLE=0x0;
    public static final int STATE_PROCESSING=0x1;
    public static final int STATE_SUCCESS=0x2;
    public static final int STATE_FAILED=0x3;

    /**
     * Volatile, so unsynchronized reads see the latest value.
     */
    public volatile int state;
    /**
     * Only the most recent listener is kept, and it is held weakly. If the caller drops it, the
     * outcome is still cached, but nobody is told.
     */
    public WeakReference<VersionCheckListener> listener;
    public int errorCode;
    public String errorMessage;
    /**
     * Cached so it can be replayed to later listeners. It is null until a success, and again after
     * reset or markProcessing.
     */
    public CheckResult result;

    // -------- 初始化 ----------
    @Override
    public void onCreate() {
        // Registers the callback on the main thread. It is removed again after the first reply.
        reset();
        SdkManager.getInstance().addResponseCallback(versionCallback, AsyncUpdater.TYPE_MAIN_THREAD_ASYNC);
    }

    @Override
    public void onDestroy() {
        SdkManager.getInstance().removeResponseCallback(versionCallback);
    }

    // --------- 工具方法 -----------
    private void setState(int state) {
        this.state=state;
    }

    /**
     * Records the code and message, then notifies. versionCallback always passes a null message.
     */
    private synchronized void fail(int code, String msg) {
        setState(STATE_FAILED);
        this.errorCode=code;
        this.errorMessage=msg;
        VersionCheckListener listener=getListener();
        if (listener!=null) {
            listener.onError(code, msg);
            // After this, the same listener is not called again by a later succeed or fail.
            this.listener.clear();
        }
    }

    private synchronized void succeed(CheckResult result) {
        setState(STATE_SUCCESS);
        this.result=result;
        VersionCheckListener listener=getListener();
        if (listener!=null) {
            listener.onSuccess(result);
            this.listener.clear();
        }
    }

    private VersionCheckListener getListener() {
        return this.listener!=null?this.listener.get():null;
    }

    private synchronized void reset() {
        setState(STATE_IDLE);
        this.result=null;
        this.errorCode=0;
        this.errorMessage=null;
    }

    private synchronized void markProcessing() {
        setState(STATE_PROCESSING);
        this.result=null;
        this.errorCode=0;
        this.errorMessage=null;
    }

    // --------- 启动版本检查 ------------
    public void checkVersion() {
        // Clears the old outcome before sending, so an addListener during the request sees
        // PROCESSING.
        markProcessing();
        Map<String, String> params = new HashMap<>();
        SdkManager.getInstance().addCommonParams(params);
        // The version code is sent as a decimal string, for example 120 becomes "120". channel_id
        // is added only when non-empty.
        params.put("version", "" + AppUtils.getVersionCode(SdkManager.getInstance().getContext()));
        String channelId= AppUtils.getChannelID(SdkManager.getInstance().getContext());
        if (!TextUtils.isEmpty(channelId)) {
            params.put("channel_id", channelId);
        }
        ((RequestSender)SdkManager.getInstance().getHandler(SdkManager.HANDLER_QUERY)).requestQuery(params);
    }

    // --------- 版本检查结果回调 ----------
    public ResponseCallback2 versionCallback=new ResponseCallback2() {
        @Override
        public void onSuccess(JSONObject json) {
            // Each field keeps its default unless its key is present: false, null, or -1 for
            // eulaVersion. Example: {"upgrade":true} gives upgrade true, notify false, msg null
            // and eulaVersion -1.
            boolean upgrade=false;
            boolean notify=false;
            String msg=null;
            String url=null;
            boolean isActivateCode=false;
            String actCodeUrl = null;
            long eulaVersion=-1L;
            if (json.has("upgrade")) {
                upgrade=json.optBoolean("upgrade");
            }
            if (json.has("notify")) {
                notify=json.optBoolean("notify");
            }
            if (json.has("msg")) {
                msg=json.optString("msg");
            }
            if (json.has("url")) {
                url=json.optString("url");
            }
            if (json.has("is_code_necessary")) {
                isActivateCode=json.optBoolean("is_code_necessary");
            }
            if (json.has("code_url")) {
                actCodeUrl=json.optString("code_url");
            }
            if (json.has("eula_version")) {
                eulaVersion=json.optLong("eula_version");
            }
            try {
                //本地尚未记录协议版本时，保存服务器返回的eula_version
                // Stores the server EULA version only while the local value is 0. Example: local
                // 0, server 5 stores 5; later replies with 6 leave 5 in place. A reply that lacks
                // eula_version stores nothing.
                long localEulaVersion = SharedPrefs.getLong("IS_SHOWED_PROTOCOL_TAG", 0L);
                if (localEulaVersion == 0L && json.has("eula_version")) {
                    SharedPrefs.put("IS_SHOWED_PROTOCOL_TAG", eulaVersion);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            CheckResult result=new CheckResult();
            CheckResult.setUpgrade(result, upgrade);
            CheckResult.setNotify(result, notify);
            CheckResult.setMsg(result, msg);
            CheckResult.setUrl(result, url);
            CheckResult.setActivateCode(result, isActivateCode);
            CheckResult.setQueryActivateCodeUrl(result, actCodeUrl);
            CheckResult.setEulaVersion(result, eulaVersion);
            succeed(result);
            // Removed after succeed, so no further reply reaches this callback.
            SdkManager.getInstance().removeResponseCallback(versionCallback);
        }

        @Override
        public void onFailure(Map<String, String> paramMap, int code) {
            fail(code, null);
            // 移除回调
            SdkManager.getInstance().removeResponseCallback(versionCallback);
        }
    };

    // ---------- 公开的工具方法 -------------
    public synchronized void addListener(VersionCheckListener listener) {
        // A null listener is ignored, and any earlier listener stays stored.
        if (listener!=null) {
            this.listener=new WeakReference<>(listener);
            switch (state) {
                case STATE_IDLE:
                    // In IDLE the check starts now, and the result arrives later through succeed
                    // or fail.
                    checkVersion();
                    break;
                case STATE_PROCESSING:
                    // The listener gets error -1 at once but stays stored, so succeed or fail
                    // calls it again when the reply arrives.
                    listener.onError(-1, "STATE_PROCESSING");
                    break;
                case STATE_FAILED:
                    LLog.re(TAG, "version check failed, errcode = " + errorCode);
                    listener.onError(errorCode, errorMessage);
                    break;
                case STATE_SUCCESS:
                    // Replays the cached result. The weak reference is not cleared here.
                    listener.onSuccess(result);
                    break;
            }
        }
    }

    public interface VersionCheckListener {
        void onSuccess(CheckResult result);
        void onError(int code, String msg);
    }

    /**
     * Plain holder that versionCallback fills through static setters, each of which returns the
     * value it set. eulaVersion is boxed from the parsed long and is -1 when the reply has no
     * eula_version.
     */
    public static class CheckResult {
        public boolean upgrade;
        public boolean notify;
        public String msg;
        public String url;
        public boolean activateCode;
        public String queryActivateCodeUrl;
        public Long eulaVersion;

        public boolean isUpgrade() {
            return upgrade;
        }

        public boolean isNotify() {
            return notify;
        }

        public String getMsg() {
            return msg;
        }

        public String getUrl() {
            return url;
        }

        public boolean isActivateCode() {
            return activateCode;
        }

        public String getQueryActivateCodeUrl() {
            return queryActivateCodeUrl;
        }

        public static boolean setUpgrade(CheckResult result, boolean upgrade) {
            result.upgrade = upgrade;
            return upgrade;
        }

        public static boolean setNotify(CheckResult result, boolean notify) {
            result.notify = notify;
            return notify;
        }

        public static String setMsg(CheckResult result, String msg) {
            result.msg = msg;
            return msg;
        }

        public static String setUrl(CheckResult result, String url) {
            result.url = url;
            return url;
        }

        public static boolean setActivateCode(CheckResult result, boolean activateCode) {
            result.activateCode = activateCode;
            return activateCode;
        }

        public static String setQueryActivateCodeUrl(CheckResult result, String queryActivateCodeUrl) {
            result.queryActivateCodeUrl = queryActivateCodeUrl;
            return queryActivateCodeUrl;
        }

        public static Long setEulaVersion(CheckResult result, Long eulaVersion) {
            result.eulaVersion = eulaVersion;
            return eulaVersion;
        }

        public Long getEulaVersion() {
            return eulaVersion;
        }

        @Override
        public String toString() {
            return "{" + "upgrade=" + upgrade + ", notify=" + notify + ", activateCode=" + activateCode + ", msg='" + msg + '\'' + ", url='" + url + '\'' + ", queryActivateCodeUrl='" + queryActivateCodeUrl + '\'' + ", eulaVersion=" + eulaVersion + '}';
        }
    }
}
