/*
 * Component that starts the Play in-app review when invoked with the "appReviewer" command and an
 * activity. The request runs on TaskExecutor through ReviewRequestTask, which creates
 * reviewManager and asks for review info. ReviewCompleteListener then calls launchReview or
 * sendReviewBroadcast here. reviewManager is only set by that task, so launchReview depends on the
 * request having run first.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Intent;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.galnotra.sdk.common.util.LLog;

/**
 * Google Play 应用内评价入口
 *
 */
public class ReviewHelper extends Component {
    private static final String TAG = "GooglePlayReviewerHelper";
    public ReviewManager reviewManager;

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public Object invoke(String command, Object... args) {
        // Other commands, and appReviewer with no arguments, go to the base invoke. A null
        // activity is only logged and sends no broadcast.
        if ("appReviewer".equals(command) && args.length > 0) {
            Activity activity = (Activity) args[0];
            if (activity != null) {
                requestReview(activity);
            } else {
                LLog.d("GooglePlayReviewerManager", "activity is null");
            }
            return null;
        }
        return super.invoke(command, args);
    }

    private void requestReview(final Activity activity) {
        try {
            TaskExecutor.getExecutor().execute(new ReviewRequestTask(this, activity));
        } catch (Exception e) {
            // If submitting the task throws, the game still receives a failed review broadcast.
            sendReviewBroadcast(activity, false);
            LLog.e(TAG, " >>> " +e.toString());
        }
    }

    void launchReview(final Activity activity, ReviewInfo reviewInfo) {
        // Uses the ReviewManager stored by ReviewRequestTask. The completion result only says
        // whether the flow finished.
        Task<Void> flow = reviewManager.launchReviewFlow(activity, reviewInfo);
        flow.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                sendReviewBroadcast(activity, task.isSuccessful());
                LLog.d(TAG, "launchReviewFlow >>> onComplete");
            }
        });
    }

    /**
     * Type 35 is sent on every end of the review flow: completion, failure to get review info, or
     * submit failure; success is true when the flow completed. The game cannot tell whether a
     * review was left.
     */
    void sendReviewBroadcast(Activity activity, boolean success) {
        Intent intent = new Intent(SdkConstants.SdkPaths.getSdkDataDir(activity.getApplicationContext()));
        intent.putExtra("type", 35);
        intent.putExtra("success", success);
        activity.sendBroadcast(intent);
    }

}
