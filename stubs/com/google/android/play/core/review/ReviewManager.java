// Stand-in for Play Core's ReviewManager (com.google.android.play.core.review), served only as an
// AAR; the store's review sheet can't be had here. Both steps of the flow complete successfully,
// and no sheet is shown (as the store itself may decide).
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.tasks.Task;
import com.google.android.play.core.tasks.Tasks;

public class ReviewManager {
    private final Context mContext;

    ReviewManager(Context context) {
        mContext = context;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forResult(new ReviewInfo(mContext.getPackageName()));
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        return Tasks.forResult(null);
    }
}
