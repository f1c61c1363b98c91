package sh.lilith.lilithpsp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import sh.lilith.lilithpsp.activities.LilithPSPMainActivity;
import sh.lilith.lilithpsp.common.network.HttpUtils;
import sh.lilith.lilithpsp.common.network.IHttpCallback;
import sh.lilith.lilithpsp.utils.Utils;

/**
 * Process-wide singleton that holds the context, the poll timer, open PSP activities and the host
 * callback.
 */
public class PspManager {
    public static final PspManager INSTANCE = new PspManager();
    public static final long CLICK_INTERVAL_MS = 500;
    /**
     * Starts at 0, so the first allowAction() call always passes.
     */
    public long lastCheckTime = 0;
    public Context context;
    public Timer pollTimer;

    public List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();
    public LLFPSPCallback callback;

    public static PspManager getInstance() {
        return INSTANCE;
    }

    public PspManager() {
    }

    public static void runStatusCheck(PspManager manager) {
        manager.checkUserStatus();
    }

    /**
     * Runs on the Timer thread. A guest temp id is created once and persisted, so later polls
     * reuse it.
     */
    private void checkUserStatus() {
        Context context = getContext();
        if (context == null) { return; }

        int isDebug = PspConfig.get().parkSdkDebug ?  1 : 0;
        String tempId = TempIdStore.getTempId(getAppContext());
        if (TextUtils.isEmpty(tempId)){
            tempId = Utils.getMD5RandomUUID();
            TempIdStore.saveTempId(getAppContext(),tempId);
        }
        String pspAppId = PspConfig.get().pspAppId;
        StringBuffer sb = new StringBuffer();
        sb.append("&app_id=" + PspConfig.get().appId)//应用ID
        .append("&psp_appid=" + pspAppId)//解决方案应用ID
        .append("&app_uid=" + PspConfig.get().appUid)//uid
        .append("&tempid=" + tempId)//游客id
        .append("&lilith_sdk_isdebug=" + isDebug);//是否debug
        HttpUtils.getInstance().httpGET(PspConfig.get().getBaseUrl() + "/http/user-service/userstatus", sb.toString(), new IHttpCallback() {
            @Override
            public void success(JSONObject response) {
                if (null != response) {
                    try{
                        // A missing unack_num reads as 0, which hides the red point.
                        int unack = response.optInt("unack_num");
                        Context context = getInstance().getAppContext();
                        if (null != context){
                            String action = context.getPackageName() + ".lilithpsp.redpoint";
                            Intent intent = new Intent(action);
                            intent.putExtra("unack_num", unack);
                            context.sendBroadcast(intent);
                        }

                        // A missing need_loop defaults to true, so polling continues unless the
                        // server sends false.
                        boolean needLoop = response.optBoolean("need_loop",true);
                        if(!needLoop){
                            PspManager.this.stopPolling();
                        }
                        if (unack > 0) {
                            RedPointManager.getInstance().show();
                        }else {
                            RedPointManager.getInstance().hide();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void fail() {

            }
        });
    }

    /**
     * Returns null until setContext() has been called.
     */
    public Context getAppContext(){
        Context context = getContext();
        if (context != null){
            return context.getApplicationContext();
        }
        return null;
    }
    public Context getContext(){
        if (this.context != null){
            return this.context;
        }

        return null;
    }

    /**
     * Debounce: a call passes only if more than 500 ms have passed since the last call that
     * passed. A call at exactly 500 ms is refused.
     */
    public boolean allowAction() {
        long now = System.currentTimeMillis();
        if (now - lastCheckTime > CLICK_INTERVAL_MS) {
            lastCheckTime = now;
            return true;
        }
        return false;
    }

    /**
     * 必须在调用 setContext() 之后
     */
    public void loadConfig() {
        Context context = getContext();
        if (context != null) {
            PspConfig.get().load(context);
        }
    }

    public void showMainPage() {

        // Calls within 500 ms of an accepted one are silently dropped.
        if (allowAction()) {
            openPage(null);
        }
    }

    /**
     * Cancels any running timer first, so only one poll loop exists. The first check runs
     * immediately, then every 60000 ms.
     */
    public synchronized void startPolling() {
        if (pollTimer != null) {
            stopPolling();
        }

        pollTimer = new Timer();
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runStatusCheck(PspManager.this);
            }
        }, 0, 1000 * 60);
    }

    public synchronized void stopPolling() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Held weakly so this list does not keep finished activities alive. Cleared references are
     * skipped but not pruned.
     */
    public void addActivity(Activity activity) {
        this.activities.add(new WeakReference<Activity>(activity));
    }

    public void finishAllActivities() {
        // Iterates a copy so that removeActivity() calls made while activities finish cannot alter
        // the list being walked.
        List<WeakReference<Activity>> copyActivity = new ArrayList<>(this.activities);
        Iterator<WeakReference<Activity>> it = copyActivity.iterator();
        while (it.hasNext()) {
            WeakReference<Activity> weakActivity = it.next();
            if (weakActivity == null) {
                continue;
            }

            Activity activity = weakActivity.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void removeActivity(Activity activity) {
        List<WeakReference<Activity>> copyActivity = new ArrayList<>(this.activities);
        Iterator<WeakReference<Activity>> it = copyActivity.iterator();
        while (it.hasNext()) {
            WeakReference<Activity> weakActivity = it.next();
            if (weakActivity == null) {
                continue;
            }

            Activity listed = weakActivity.get();
            // Matches by identity and removes only the first matching entry.
            if (listed == activity) {
                activities.remove(weakActivity);
                return;
            }
        }
    }

    /**
     * The context is captured now, and the activity starts only if it was non-null. A null page
     * adds no page_url extra.
     */
    public void openPage(final String page) {
        final Context context = getContext();
        Utils.checkUUid(context, new UuidCallback() {
            @Override
            public void onUuidReady(String visitorUid, String appUid) {
                if (context != null) {
                    final Intent intent = new Intent(context, LilithPSPMainActivity.class);
                    intent.putExtra("app_id", PspConfig.get().appId);
                    intent.putExtra("visitor_uid", visitorUid);
                    intent.putExtra("app_token", PspConfig.get().appToken);
                    intent.putExtra("role_id", "" + PspConfig.get().roleId);
                    intent.putExtra("locale", PspConfig.get().locale);
                    intent.putExtra("app_uid", appUid);
                    intent.putExtra("psp_appid", PspConfig.get().pspAppId);
                    intent.putExtra("extInfo", PspConfig.get().extInfo);
                    // Required because the stored context may not be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("lilith_sdk_isdebug",PspConfig.get().parkSdkDebug ? 1 : 0);
                    if (page != null) {
                        intent.putExtra("page_url", page);
                    }

                    // The UUID callback may arrive off the main thread, so the start is posted to
                    // the main looper in that case.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        context.startActivity(intent);
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                context.startActivity(intent);
                            }
                        });
                    }
                }
            }
        });
    }

    public void setCallback(LLFPSPCallback callback) {
        this.callback = callback;
    }

    public void notifyCallback(int type, String url) {
        if (this.callback != null) {
            this.callback.callback(type, url);
        }
    }
}
