/*
 * Checks what BaseActivity gives the SDK's screens. A subclass marked @NotifyLifeCycle passes
 * resume, activity results and destroy to observers registered under its class name, while an
 * unmarked one passes nothing on. finishAllActivities called on one screen finishes every open
 * screen. A login task listener registered on a screen stops hearing SdkManager events once that
 * screen is destroyed.
 */
package com.galnotra.sdk.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galnotra.sdk.AsyncUpdater;
import com.galnotra.sdk.LifecycleObserver;
import com.galnotra.sdk.SdkManager;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** What the SDK's screens rest on: lifecycle events for their observers, closing them all, listeners. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * The annotation is the only difference between these two screens.
     */
    @NotifyLifeCycle
    public static class HostActivity extends BaseActivity {
    }

    public static class PlainActivity extends BaseActivity {
    }

    private final List<String> events = new ArrayList<>();

    @Before
    public void start() {
        SdkManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    private void observe(Class<?> activityClass) {
        // Observers are keyed by the activity's class name and registered with
        // TYPE_CURRENT_THREAD_SYNC; the assertions read events right after each call, with no
        // looper idling.
        SdkManager.getInstance().addLifecycleObserver(new LifecycleObserver(activityClass.getName()) {
            @Override
            public void onResume() {
                events.add("resume");
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                events.add("result " + requestCode + " " + resultCode + " " + data.getStringExtra("id"));
            }

            @Override
            public void onDestroy() {
                events.add("destroy");
            }
        }, AsyncUpdater.TYPE_CURRENT_THREAD_SYNC);
    }

    @Test
    public void aMarkedScreenTellsItsObserversOfItsLifecycleAndResults() {
        observe(HostActivity.class);
        ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).setup();
        // RESULT_OK is -1, which gives the recorded "result 20001 -1 account".
        host.get().startActivityForResult(new Intent("sign.in"), 20001);
        shadowOf(host.get()).receiveResult(shadowOf(host.get()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("id", "account"));
        host.destroy();
        // setup also creates and starts the screen, but only the three overridden callbacks record
        // anything.
        assertEquals(List.of("resume", "result 20001 -1 account", "destroy"), events);

        observe(PlainActivity.class);
        events.clear();
        // Events were cleared after registering, so an empty list shows that the unmarked screen
        // passed nothing on.
        Robolectric.buildActivity(PlainActivity.class).setup().destroy();
        assertEquals(List.of(), events);
    }

    @Test
    public void finishAllClosesEveryScreenAndListenersEndWithTheirScreen() {
        PlainActivity first = Robolectric.buildActivity(PlainActivity.class).setup().get();
        ActivityController<HostActivity> second = Robolectric.buildActivity(HostActivity.class).setup();
        List<Object[]> results = new ArrayList<>();
        AsyncUpdater listener = new AsyncUpdater() {
            @Override
            public void onUpdate(int type, Object[] result) {
                results.add(result);
            }
        };
        second.get().registerLoginTask(listener, AsyncUpdater.TYPE_CURRENT_THREAD_SYNC);
        // The same event is posted before and after the screen is destroyed; the count staying at
        // 1 shows that the listener was dropped with its screen.
        SdkManager.getInstance().onEvent(new Object[]{3, true});
        assertEquals(1, results.size());

        second.get().finishAllActivities();
        // first was never touched directly, yet finishAllActivities called on second finished it
        // too.
        assertTrue(first.isFinishing());
        assertTrue(second.get().isFinishing());
        second.destroy();
        SdkManager.getInstance().onEvent(new Object[]{3, true});
        assertEquals(1, results.size());
    }
}
