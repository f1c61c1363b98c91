/*
 * Background step of the review request. It creates a ReviewManager for the activity and stores it
 * on the helper for the later launchReview. It then requests review info and hands the result to a
 * ReviewCompleteListener, which reads the helper and activity back from this task.
 */
package com.galnotra.sdk;

import android.app.Activity;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

public class ReviewRequestTask implements Runnable {
    public final ReviewHelper helper;
    public final Activity activity;

    public ReviewRequestTask(ReviewHelper helper, Activity activity) {
        this.helper = helper;
        this.activity = activity;
    }

    @Override
    public void run() {
        helper.reviewManager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = helper.reviewManager.requestReviewFlow();
        request.addOnCompleteListener(new ReviewCompleteListener(this));
    }
}
