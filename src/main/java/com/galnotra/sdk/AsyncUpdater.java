/*
 * Delivers results to a subclass's onUpdate, either inline or on a chosen thread. The update
 * method posts the call through the held Handler, or runs it inline when the Handler is null. The
 * payload must be an Object[] whose first element is an Integer: that element becomes the type,
 * and the remaining elements are passed on as the result array. setType and setHandler replace the
 * Handler, and only updates posted after the change use the new one.
 */
package com.galnotra.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Class to notify the client.
 */
public abstract class AsyncUpdater {
    /**
     * Thread-mode values read by setType; any other value leaves the current handler unchanged.
     */
    public static final int TYPE_MAIN_THREAD_ASYNC = 0;
    public static final int TYPE_CURRENT_THREAD_SYNC = 1;
    public static final int TYPE_CURRENT_THREAD_ASYNC = 2;
    public static final int TYPE_SUB_THREAD_ASYNC = 3;

    public Handler mHandler;

    public AsyncUpdater() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setType(int threadType) {
        switch (threadType) {
            case TYPE_MAIN_THREAD_ASYNC:
                mHandler = new Handler(Looper.getMainLooper());
                break;
            case TYPE_CURRENT_THREAD_SYNC:
                mHandler = null;
                break;
            case TYPE_CURRENT_THREAD_ASYNC:
                // Looper.myLooper() returns the calling thread's looper, so this mode needs a
                // thread that has one.
                mHandler = new Handler(Looper.myLooper());
                break;
            case TYPE_SUB_THREAD_ASYNC:
                mHandler = SdkManager.getManager().getExecutors().getSubThreadHandler();
                break;

        }
    }

    /**
     * Unwraps the payload, for example {312, true, 0, map} becomes onUpdate(312, {true, 0, map}).
     * A non-array, an empty array or a non-Integer first element drops the update silently.
     */
    private void updateInternal(final SdkEventListener listener, Object object) {
        if (listener == null) {
            return;
        }

        if (object instanceof Object[]) {
            Object[] result = (Object[]) object;
            if (result.length <= 0) {
                return;
            }

            if (!(result[0] instanceof Integer)) {
                return;
            }

            Object[] values = new Object[result.length - 1];
            System.arraycopy(result, 1, values, 0, result.length - 1);

            onUpdate((int) result[0], values);
        }

    }

    public final void update(final SdkEventListener listener, final Object object) {
        if (mHandler == null) {
            updateInternal(listener, object);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateInternal(listener, object);
                }
            });
        }
    }

    public abstract void onUpdate(int type, Object[] result);
}
