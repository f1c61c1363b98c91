package com.galnotra.sdk.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galnotra.sdk.AsyncUpdater;
import com.galnotra.sdk.EmailResultHandler;
import com.galnotra.sdk.LoginResultHandler;
import com.galnotra.sdk.SdkManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The base of the SDK's screens. It keeps every open SDK activity (finishAllActivities), the
 * orientation the game asked for, and the result listeners an activity registers until it is
 * destroyed. An activity marked @NotifyLifeCycle posts its lifecycle to the SDK's
 * LifecycleObservers: event 100 with {class name, code, payload}, codes 0 create, 1 start,
 * 2 resume, 3 pause, 4 stop, 5 destroy, 6 new intent, 7 activity result, 8 permissions result.
 */
public class BaseActivity extends Activity {

    private static final List<Activity> ACTIVITIES = new CopyOnWriteArrayList<>();

    private static volatile int screenOrientation = -1;

    private final List<AsyncUpdater> listeners = new ArrayList<>();

    private boolean transparent;

    /** The ActivityInfo.SCREEN_ORIENTATION_* value the game set (LilithSDK.setOrientation), or -1. */
    public static int getScreenOrientation() {
        return screenOrientation;
    }

    public static void setScreenOrientation(int orientation) {
        screenOrientation = orientation;
    }

    /** Closes every SDK activity that is open. */
    public void finishAllActivities() {
        for (Activity activity : ACTIVITIES) {
            activity.finish();
        }
    }

    /** Called before onCreate: the window is then translucent and opens without animation. */
    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (transparent) {
            setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        }
        super.onCreate(savedInstanceState);
        if (transparent) {
            overridePendingTransition(0, 0);
        }
        ACTIVITIES.add(this);
        notifyLifeCycle(0, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        notifyLifeCycle(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        notifyLifeCycle(2);
    }

    @Override
    protected void onPause() {
        super.onPause();
        notifyLifeCycle(3);
    }

    @Override
    protected void onStop() {
        super.onStop();
        notifyLifeCycle(4);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ACTIVITIES.remove(this);
        for (AsyncUpdater listener : new ArrayList<>(listeners)) {
            handleLoginTask(listener);
        }
        notifyLifeCycle(5);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        notifyLifeCycle(6, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        notifyLifeCycle(7, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        notifyLifeCycle(8, requestCode, permissions, grantResults);
    }

    private void notifyLifeCycle(int code, Object... payload) {
        if (getClass().isAnnotationPresent(NotifyLifeCycle.class)) {
            SdkManager.getInstance().onEvent(new Object[]{100, getClass().getName(), code, payload});
        }
    }

    /** Request results reach the listener (on its thread type) until handleLoginTask or onDestroy. */
    public void registerLoginTask(AsyncUpdater listener, int threadType) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        SdkManager.getInstance().addHandler(listener, threadType);
    }

    public void addListener(AsyncUpdater listener, int threadType) {
        registerLoginTask(listener, threadType);
    }

    /** The task has its answer: its listener stops getting results. */
    public void handleLoginTask(AsyncUpdater listener) {
        listeners.remove(listener);
        SdkManager.getInstance().removeHandler(listener);
    }

    public void addLoginResultHandler(LoginResultHandler handler) {
        registerLoginTask(handler, AsyncUpdater.TYPE_MAIN_THREAD_ASYNC);
    }

    public void removeLoginResultHandler(LoginResultHandler handler) {
        handleLoginTask(handler);
    }

    public void addEmailResultHandler(EmailResultHandler handler) {
        registerLoginTask(handler, AsyncUpdater.TYPE_MAIN_THREAD_ASYNC);
    }

    public void removeEmailResultHandler(EmailResultHandler handler) {
        handleLoginTask(handler);
    }
}
