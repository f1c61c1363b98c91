/*
 * The SDK's process-wide runtime: one object reached through getInstance or getManager. Most
 * members read the context and config set by init(Context), so init must run first. A later init
 * destroys the earlier components and rebuilds the components, host list and listener lists.
 * Request handlers are created on first use by id and kept. Results raised through onEvent go to
 * every AsyncUpdater added with addHandler. The nested ThreadHandlers, RequestQueue and
 * QueryNotifyManager supply the looper threads, the single request thread and the queries that run
 * once a login outcome has been broadcast.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.galnotra.sdk.base.model.ConfigParmsInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.tiktok.TikTokManager;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's runtime: its context and settings, the components (ManagerCenter) and request
 * handlers it creates by id, its threads and HTTP engine, and the listeners that request results
 * go to. init(Context) starts it.
 */
public class SdkManager implements SdkEventListener {

    public static final String TAG = "SdkManager";

    /**
     * Ids that createHandler maps to handler classes; getHandler returns null for any id not
     * listed there.
     */
    public static final int HANDLER_LOGIN = 0;
    public static final int HANDLER_BIND = 2;
    public static final int HANDLER_QUERY = 10;
    public static final int HANDLER_EMAIL_CODE = 21;
    public static final int SERVICE_TWITTER_OAUTH = 22;
    public static final int HANDLER_IDENTITY = 23;
    public static final int HANDLER_REAL_NAME = 24;
    public static final int MODULE_EXT_INFO = 18;

    /**
     * Created when the class loads; getInstance and getManager both return this one object.
     */
    private static final SdkManager INSTANCE = new SdkManager();

    /**
     * Written by init under its lock and read without a lock from other threads; volatile makes
     * the latest value visible to those readers.
     */
    private volatile Context context;
    private volatile ConfigParmsInfo config;
    private volatile String envId;
    private ManagerCenter managerCenter = new ManagerCenter();
    private ReporterCenter reporterCenter;
    private final Map<Integer, BaseHandler> handlers = new HashMap<>();
    /**
     * Copy-on-write lists, so onEvent can go through a snapshot while other threads add or remove
     * listeners.
     */
    private final List<AsyncUpdater> updaters = new CopyOnWriteArrayList<>();
    private final List<LoginCallback> callbacks = new CopyOnWriteArrayList<>();
    private final HttpsEngine httpsEngine = new HttpsEngine();
    private final ThreadHandlers threadHandlers = new ThreadHandlers();
    private final RequestQueue requestQueue = new RequestQueue();
    private final QueryNotifyManager queryNotifyManager = new QueryNotifyManager();
    private final ExtInfoReporter extInfoReporter = new ExtInfoReporter();

    public static SdkManager getInstance() {
        return INSTANCE;
    }

    public static SdkManager getManager() {
        return INSTANCE;
    }

    /**
     * Reads the settings and creates every component. Calling it again starts afresh: components,
     * handlers and listeners of an earlier start are dropped.
     */
    public synchronized void init(Context context) {
        // context is only set after an earlier init, so the first call skips this step. Later
        // calls destroy each existing component with an id in the ManagerCenter range before the
        // components are replaced.
        if (managerCenter != null && this.context != null) {
            for (int i = ManagerCenter.COMPONENT_DEFAULT; i <= ManagerCenter.COMPONENT_ALI_REPORT; i++) {
                Component component = managerCenter.getComponent(i);
                if (component != null) {
                    component.onDestroy();
                }
            }
        }
        // The application context is kept, so an Activity passed in is not held after it is
        // destroyed.
        this.context = context.getApplicationContext();
        config = ConfigParmsInfo.fromSettings(this.context);
        HostConfig.hosts.clear();
        if (!TextUtils.isEmpty(config.getSdkHostUrl())) {
            HostConfig.hosts.add(config.getSdkHostUrl().replaceFirst("^https?://", ""));
        }
        // Cleared under the same lock getHandler takes, so a lookup cannot run halfway through the
        // reset.
        synchronized (handlers) {
            handlers.clear();
        }
        updaters.clear();
        callbacks.clear();
        reporterCenter = new ReporterCenter();
        httpsEngine.onCreate();
        managerCenter = new ManagerCenter();
        managerCenter.createAllComponents();
        new TikTokManager().init();
    }

    public Context getContext() {
        return context;
    }

    public String getPackageName() {
        return context == null ? null : context.getPackageName();
    }

    public ConfigParmsInfo getConfig() {
        return config;
    }

    public ConfigParmsInfo getConfigParmsInfo() {
        return config;
    }

    /** The server environment the game asked for (LilithSDK.initSDKConfig). */
    public String getEnvId() {
        return envId;
    }

    public void setEnvId(String envId) {
        this.envId = envId;
    }

    public boolean isAbroad() {
        return config != null && config.isForeign();
    }

    public Component getComponent(int id) {
        return managerCenter.getComponent(id);
    }

    public Component getManager(int id) {
        return getComponent(id);
    }

    /** Component 0 keeps the account records. */
    public SessionNotifier getNotifier(int id) {
        // Returns null when the component is missing or is not a SessionNotifier.
        Component component = getComponent(id);
        return component instanceof SessionNotifier ? (SessionNotifier) component : null;
    }

    /** Modules by id: 18 writes a pay's extra info to the log. */
    public Object getModule(int id) {
        return id == MODULE_EXT_INFO ? extInfoReporter : null;
    }

    /** The report hub; LilithSDK.initReportCenter starts its reporters. */
    public ReporterCenter getReporterCenter() {
        return reporterCenter;
    }

    /**
     * Creates the handler on its first request and reuses it after that. A null from createHandler
     * is also stored, so an id that failed once keeps returning null until init clears the map.
     */
    public BaseHandler getHandler(int id) {
        synchronized (handlers) {
            if (!handlers.containsKey(id)) {
                handlers.put(id, createHandler(id));
            }
            return handlers.get(id);
        }
    }

    /** Service 22 is Twitter's OAuth (TwitterOAuthService). */
    public BaseHandler getService(int id) {
        return getHandler(id);
    }

    private BaseHandler createHandler(int id) {
        switch (id) {
            case SERVICE_TWITTER_OAUTH:
                return new TwitterOAuthService();
            case HANDLER_BIND:
                return new BindHandler();
            case HANDLER_QUERY:
                return new RequestSender();
            case HANDLER_EMAIL_CODE:
                return new ForgetPassHandler();
            case HANDLER_IDENTITY:
                return new IdentityVerifier();
            case HANDLER_REAL_NAME:
                return new RealNameVerifier();
            case HANDLER_LOGIN:
                // The login handler is created by class name; if that fails, the failure is logged
                // and null is returned.
                try {
                    return (BaseHandler) Class.forName("com.galnotra.sdk.LoginStrategyHandler").newInstance();
                } catch (Exception e) {
                    LLog.d(TAG, "no login handler", e);
                }
                return null;
            default:
                return null;
        }
    }

    /** The params every request to the SDK server carries; values already in the map stay. */
    public void addCommonParams(Map<String, String> params) {
        // A null map is ignored. Otherwise a common value is added only when it is non-empty and
        // the caller has not set the key.
        if (params == null) {
            return;
        }
        Map<String, String> common = new HashMap<>();
        common.put(SdkConstants.ApiConstants.appIdKey, config.getAppId());
        common.put(SdkConstants.ApiConstants.gameIdKey, config.getGameId());
        common.put(SdkConstants.ApiConstants.channelIdKey, AppUtils.getChannelID(context));
        common.put(SdkConstants.ApiConstants.packNameKey, config.getPackName());
        common.put(SdkConstants.ApiConstants.appVersionKey, AppUtils.getVersionName(context));
        common.put(SdkConstants.ApiConstants.sdkVersionKey, AppUtils.getSDKVersionName(context));
        common.put(SdkConstants.ApiConstants.osTypeKey, "android");
        common.put(SdkConstants.ApiConstants.osVersionKey, DeviceUtils.INSTANCE.getOSVersion());
        common.put(SdkConstants.ApiConstants.deviceModelKey, DeviceUtils.INSTANCE.getDeviceModel());
        common.put(SdkConstants.ApiConstants.langKey, DeviceUtils.getLocalLanguage(context));
        for (Map.Entry<String, String> entry : common.entrySet()) {
            // Example: a map that already holds lang "fr" keeps "fr", and an empty channel id is
            // not added.
            if (!TextUtils.isEmpty(entry.getValue()) && !params.containsKey(entry.getKey())) {
                params.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public SharedPreferences getSharedPreferences(String name, int mode) {
        return context == null ? null : context.getSharedPreferences(name, mode);
    }

    public HttpsEngine getHttpsEngine() {
        return httpsEngine;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public ThreadHandlers getExecutors() {
        return threadHandlers;
    }

    public ThreadHandlers getThreadManager() {
        return threadHandlers;
    }

    public ThreadHandlers getThreadHandlers() {
        return threadHandlers;
    }

    public QueryNotifyManager getQueryNotifyManager() {
        return queryNotifyManager;
    }

    /**
     * Tells the game side what the signed-in account now is (broadcast type 46): a guest or not,
     * identified, bound to a phone, in which region.
     */
    public void refreshUserState() {
        User user = ((AccountComponent) getComponent(ManagerCenter.COMPONENT_USER)).getUser();
        // Nothing is broadcast when no one is signed in or before init has set the context.
        if (user == null || context == null) {
            return;
        }
        Intent intent = new Intent(SdkConstants.SdkPaths.getSdkDataDir(context));
        intent.putExtra("type", 46);
        // An account counts as a guest when it signed in with quick login.
        intent.putExtra("isGuest", user.getLoginType() == LoginType.TYPE_QUICK_LOGIN);
        intent.putExtra("isIdentified", user.userInfo.isIdentified());
        intent.putExtra("isBindMobile", !TextUtils.isEmpty(user.userInfo.getUserExtra().get("phone")));
        intent.putExtra("isDomestic", !isAbroad());
        // Setting the package limits delivery to receivers in this app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /** Hands a result to the game's side, as the SDK's broadcast (its action and type extra). */
    public void handleIntent(Intent intent) {
        // Needs the context that init sets; the broadcast is limited to this app's own package.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /** The pay manager's name for handleIntent. */
    public void sendLocalBroadcast(Intent intent) {
        handleIntent(intent);
    }

    /** Ends this process after the delay, once the screens asked to close have had time to go. */
    public void exitAfterDelay(long delayMillis) {
        threadHandlers.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Ends the whole process, not just the current screen.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, delayMillis);
    }

    /** True in the UI-less build: the one that carries the UI-less entry (special.uiless). */
    public boolean isUiless() {
        // The result depends only on whether that class is present in the build.
        try {
            Class.forName("com.galnotra.sdk.special.uiless.LilithUILess");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Request results ({code, values...}) go to every listener added here, on its thread type. */
    public void addHandler(AsyncUpdater handler, int threadType) {
        // Null and duplicate listeners are ignored. The thread type is set before the listener is
        // added, so even its first result is delivered on that type of thread.
        if (handler != null && !updaters.contains(handler)) {
            handler.setType(threadType);
            updaters.add(handler);
        }
    }

    public void removeHandler(AsyncUpdater handler) {
        updaters.remove(handler);
    }

    public void addResponseCallback(ResponseCallback2 callback, int threadType) {
        addHandler(callback, threadType);
    }

    public void removeResponseCallback(ResponseCallback2 callback) {
        removeHandler(callback);
    }

    /** The replies of sign-in requests (TwitterOAuthService) go to every callback added here. */
    public void addCallback(LoginCallback callback) {
        // Null and duplicate callbacks are ignored.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(LoginCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Returns the live list, so callers see later changes and their own changes reach the runtime.
     */
    public List<LoginCallback> getCallbacks() {
        return callbacks;
    }

    public void addLifecycleObserver(LifecycleObserver observer, int threadType) {
        addHandler(observer, threadType);
    }

    public void removeLifecycleObserver(LifecycleObserver observer) {
        removeHandler(observer);
    }

    @Override
    public void onEvent(Object[] args) {
        // Each listener gets this runtime as the source together with the args, in the order the
        // listeners were added.
        for (AsyncUpdater updater : updaters) {
            updater.update(this, args);
        }
    }

    /**
     * The runtime's threads: the main thread, and background threads with loopers, each made on
     * first use.
     */
    public static final class ThreadHandlers {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final Map<String, Handler> handlers = new HashMap<>();

        /**
         * Synchronized so that two callers asking for the same name share one thread.
         * getSubThreadHandler and getHandler both use "sub", so both post to the thread
         * "lilith-sdk-sub".
         */
        private synchronized Handler background(String name) {
            Handler handler = handlers.get(name);
            if (handler == null) {
                HandlerThread thread = new HandlerThread("lilith-sdk-" + name);
                thread.start();
                handler = new Handler(thread.getLooper());
                handlers.put(name, handler);
            }
            return handler;
        }

        public Handler getMainHandler() {
            return mainHandler;
        }

        public Handler getSubThreadHandler() {
            return background("sub");
        }

        public Handler getHandler() {
            return background("sub");
        }

        public Handler getWorkerHandler() {
            return background("worker");
        }

        public Handler getConsumeHandler() {
            return background("consume");
        }

        public Handler getNetworkHandler() {
            return background("network");
        }

        public java.util.concurrent.Executor getExecutor() {
            return TaskExecutor.getExecutor();
        }
    }

    /** Runs requests one after another on the runtime's request thread. */
    public static final class RequestQueue {
        /**
         * One daemon thread, so requests run in the order they were enqueued, one at a time, and
         * this thread does not keep the process alive.
         */
        private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "lilith-sdk-request");
            thread.setDaemon(true);
            return thread;
        });

        public void enqueue(Map<String, String> params, Runnable request) {
            // The request starts only after every request enqueued before it has finished.
            executor.execute(request);
        }
    }

    /**
     * Queries waiting for the outcome of a login, switch or bind: each is run once when the
     * outcome has been broadcast (queryNotify).
     */
    public static final class QueryNotifyManager {
        private final List<Runnable> queries = new ArrayList<>();

        public synchronized void addQuery(Runnable query) {
            queries.add(query);
        }

        public void queryNotify() {
            List<Runnable> waiting;
            synchronized (this) {
                // The list is copied and cleared under the lock, and the queries then run outside
                // it. A query that calls addQuery therefore waits for the next notify, and each
                // query runs exactly once.
                waiting = new ArrayList<>(queries);
                queries.clear();
            }
            for (Runnable query : waiting) {
                query.run();
            }
        }
    }
}
