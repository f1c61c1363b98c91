package sh.lilith.lilithforum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import sh.lilith.lilithforum.activities.LilithForumMainActivity;
import sh.lilith.lilithforum.common.ForumConfigLoader;
import sh.lilith.lilithforum.common.network.IHttpCallback;

/**
 * Holds the game's activity and the open forum screens, opens the forum with the session of
 * ForumConfig, loads the server config into the preferences that the screen reads, and sends the
 * quick login and the online time to the forum server.
 */
public class ForumManager {
    public static final String TAG = "ForumManager";
    /** The online time goes out this long after the quick login that leaving the forum sends. */
    public static final long ONLINE_TIME_DELAY_MS = 1000;

    public static final ForumManager INSTANCE = new ForumManager();

    public Activity activity;
    public final List<WeakReference<Activity>> activities = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** The online timer: the online-time report that waits for its delay. */
    public Runnable pendingOnlineTime;

    public static ForumManager getInstance() {
        return INSTANCE;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity == null ? null : activity.getApplicationContext();
    }

    public void setCallback(LLFCallback callback) {
        ForumEventNotifier.getInstance().callback = callback;
    }

    public void initSdkWithActivity() {
        ForumConfig.getInstance().applyLanguage(activity);
    }

    /**
     * Fetches the config of the environment named by the game server id and stores its server url,
     * access type and game server for the forum screen; a failure goes to the error log.
     */
    public void loadServerConfig() {
        final Context context = getContext();
        final String env = ForumConfig.getInstance().serverId;
        ForumConfigLoader.fetch(env, new ForumConfigLoader.Callback() {
            @Override
            public void onFinished(JSONObject root) {
                String serverUrl = root == null ? null : root.optString("server_url", null);
                if (TextUtils.isEmpty(serverUrl)) {
                    ErrorLogReporter.sendErrorLog("env_id=" + env + ", config=" + root, ErrorLogReporter.LOG_TYPE_LOAD_SERVER_CONFIG);
                    return;
                }
                preferences(context).edit()
                        .putString(LilithForumMainActivity.SP_PARAM_SERVER_URL, serverUrl)
                        .putString(LilithForumMainActivity.SP_PARAM_ACCESS_TYPE, root.optString("access_type"))
                        .putString(LilithForumMainActivity.SP_PARAM_GAME_SERVER, root.optString("game_server"))
                        .apply();
            }
        });
    }

    public void openForum() {
        startForum(null);
    }

    public void openForumPage(String url) {
        startForum(url);
    }

    /**
     * Starts the forum screen with the session: the app id is the app's lilith_sdk_app_id setting,
     * and the game's user id stands for both the user and the role.
     */
    private void startForum(String pageUrl) {
        ForumConfig config = ForumConfig.getInstance();
        Intent intent = new Intent(activity, LilithForumMainActivity.class);
        intent.putExtra("app_id", ConfigReader.getResourceString(activity, "lilith_sdk_app_id", ""));
        intent.putExtra("app_uid", config.userId);
        intent.putExtra("app_token", config.sessionToken);
        intent.putExtra("role_id", config.userId);
        intent.putExtra("locale", config.language);
        if (pageUrl != null) {
            intent.putExtra("page_url", pageUrl);
        }
        activity.startActivity(intent);
    }

    public void finishAllActivities() {
        for (WeakReference<Activity> reference : new ArrayList<>(activities)) {
            Activity forumActivity = reference.get();
            if (forumActivity != null && !forumActivity.isFinishing()) {
                forumActivity.finish();
            }
        }
    }

    public void trackActivity(Activity forumActivity) {
        activities.add(new WeakReference<>(forumActivity));
    }

    public void untrackActivity(Activity forumActivity) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity tracked = activities.get(i).get();
            if (tracked == null || tracked == forumActivity) {
                activities.remove(i);
            }
        }
    }

    /** A forum screen opens: an online-time report that still waits goes out now. */
    public void stopOnlineTimer() {
        Runnable pending = pendingOnlineTime;
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending.run();
        }
    }

    /** Renews the forum session on the forum server when the player leaves the forum. */
    public void quickLogin() {
        post(ApiPaths.QUICK_LOGIN_PATH, sessionParams());
    }

    /** Sends one online-time event to the forum server, after the quick login. */
    public void reportOnlineTime(final JSONObject event) {
        stopOnlineTimer();
        pendingOnlineTime = new Runnable() {
            @Override
            public void run() {
                pendingOnlineTime = null;
                JSONObject params = sessionParams();
                try {
                    params.put("logs", new JSONArray().put(event));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                post(ApiPaths.OSS_LOGS_PATH, params);
            }
        };
        handler.postDelayed(pendingOnlineTime, ONLINE_TIME_DELAY_MS);
    }

    private JSONObject sessionParams() {
        ForumConfig config = ForumConfig.getInstance();
        SharedPreferences preferences = preferences(getContext());
        JSONObject params = new JSONObject();
        try {
            params.put("app_id", ConfigReader.getResourceString(activity, "lilith_sdk_app_id", ""));
            params.put("app_uid", config.userId);
            params.put("app_token", config.sessionToken);
            params.put("role_id", config.userId);
            params.put("access_type", preferences.getString(LilithForumMainActivity.SP_PARAM_ACCESS_TYPE, ""));
            params.put("game_server", preferences.getString(LilithForumMainActivity.SP_PARAM_GAME_SERVER, ""));
            params.put("locale", config.language);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /** Posts to a path of the stored forum server; without a stored server nothing is sent. */
    private void post(final String path, JSONObject params) {
        String serverUrl = preferences(getContext()).getString(LilithForumMainActivity.SP_PARAM_SERVER_URL, null);
        if (TextUtils.isEmpty(serverUrl)) return;
        try {
            String url = new URL(new URL(serverUrl), path).toString();
            HttpRequest.create(url, params.toString(), new IHttpCallback() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, path + ": " + response);
                }
            }).post();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(LilithForumMainActivity.class.getName(), Context.MODE_PRIVATE);
    }
}
