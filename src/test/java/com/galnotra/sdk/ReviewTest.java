/*
 * Checks that invoking the review component's appReviewer action with a live activity ends in
 * exactly one observer event, 35 with result true. An SDKObserver records each update as "type
 * [results]" in a thread-safe list, and the test runs the main looper until that list is non-empty
 * before comparing it.
 */
package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Job 3: the in-app review flow, whose end the game hears as event 35.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest extends EntryTestBase {

    @Test
    public void theGameHearsTheReviewEnd() throws Exception {
        final List<String> events = new CopyOnWriteArrayList<>();
        lilith.addSDKObserver(new SDKObserver() {
            @Override
            public void onUpdate(int type, Object[] result) {
                events.add(type + " " + Arrays.toString(result));
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.getComponent(ManagerCenter.COMPONENT_REVIEW).invoke("appReviewer", activity);
        await(() -> !events.isEmpty());
        // the review stand-in's flow completes
        assertEquals(Arrays.asList("35 [true]"), events);
    }
}
