// Stand-in for Google Play services' Task (com.google.android.gms.tasks), served only as an AAR: a
// task that is already complete, with its result or its failure (made by Tasks).
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final TResult mResult;
    private final Exception mException;

    Task(TResult result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    public boolean isSuccessful() {
        return mException == null;
    }

    /** The result; the failure is thrown when it is of the given type. */
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (mException != null) {
            if (exceptionType.isInstance(mException)) {
                throw exceptionType.cast(mException);
            }
            throw new IllegalStateException(mException);
        }
        return mResult;
    }

    /** The listener hears on the main thread, unless the activity has finished by then. */
    public Task<TResult> addOnCompleteListener(final Activity activity, final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    listener.onComplete(Task.this);
                }
            }
        });
        return this;
    }
}
