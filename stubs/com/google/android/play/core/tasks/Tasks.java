// Stand-in for Play Core's Tasks (com.google.android.play.core.tasks), served only as an AAR: makes
// the completed tasks that the review stand-in answers with.
package com.google.android.play.core.tasks;

public final class Tasks {

    public static <ResultT> Task<ResultT> forResult(ResultT result) {
        return new Task<>(result);
    }
}
