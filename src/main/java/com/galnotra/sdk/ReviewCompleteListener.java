/*
 * Receives the result of the review-info request started by ReviewRequestTask and passes it to
 * that task's ReviewHelper. A ReviewInfo starts the review flow on the task's activity. A failed
 * request sends the review broadcast with success false.
 */
package com.galnotra.sdk;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.galnotra.sdk.common.util.LLog;

public class ReviewCompleteListener implements OnCompleteListener<ReviewInfo> {
    public final ReviewRequestTask requestTask;

    public ReviewCompleteListener(ReviewRequestTask requestTask) {
        this.requestTask = requestTask;
    }

    @Override
    public void onComplete(Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            ReviewInfo reviewInfo = task.getResult();
            LLog.d("GooglePlayReviewerHelper", "task >>> " +reviewInfo.toString());
            requestTask.helper.launchReview(requestTask.activity, reviewInfo);
        } else {
            requestTask.helper.sendReviewBroadcast(requestTask.activity, false);
        }
    }
}
