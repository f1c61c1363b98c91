// Stand-in for Play Core's Task (com.google.android.play.core.tasks), served only as an AAR: a task
// that has already succeeded with its result (made by Tasks).
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<ResultT> {
    private final ResultT mResult;

    Task(ResultT result) {
        mResult = result;
    }

    public boolean isSuccessful() {
        return true;
    }

    public ResultT getResult() {
        return mResult;
    }

    /** The listener hears on the main thread. */
    public Task<ResultT> addOnCompleteListener(final OnCompleteListener<ResultT> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }
}
