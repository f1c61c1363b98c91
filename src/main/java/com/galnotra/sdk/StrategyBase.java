package com.galnotra.sdk;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * A strategy of some type (a pay type) that runs from an activity and tells its callback how it
 * ended.
 */
public abstract class StrategyBase<C, T> {

    private final WeakReference<Activity> activity;
    protected final T payType;
    protected final C callback;

    public StrategyBase(Activity activity, T type, C callback) {
        this.activity = new WeakReference<>(activity);
        this.payType = type;
        this.callback = callback;
    }

    public Activity getActivity() {
        return activity.get();
    }

    public T getType() {
        return payType;
    }
}
