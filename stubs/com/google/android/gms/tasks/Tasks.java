// Stand-in for Google Play services' Tasks (com.google.android.gms.tasks), served only as an AAR:
// makes the completed tasks that the sign-in stand-in answers with.
package com.google.android.gms.tasks;

public final class Tasks {

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new Task<>(null, e);
    }
}
