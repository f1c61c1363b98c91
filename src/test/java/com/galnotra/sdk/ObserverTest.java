/*
 * Checks that adding an already registered observer doesn't make it hear results twice, and that
 * one removal stops it hearing any.
 */
package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galnotra.sdk.common.constant.LoginType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObserverTest extends EntryTestBase {

    @Test
    public void anObserverAddedTwiceHearsEachResultOnceAndNothingOnceRemoved() throws Exception {
        // The base class already added this observer, so this is a second registration.
        lilith.addSDKObserver(observer);
        LoginBroadcaster.getInstance().sendLoginTypeError(context, LoginType.TYPE_QUICK_LOGIN, 11006);
        await(() -> !heard.isEmpty());
        // Running the main looper's queued work lets any duplicate delivery land before the list
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[login failed TYPE_QUICK_LOGIN 11006]", heard.toString());

        lilith.removeSDKObserver(observer);
        LoginBroadcaster.getInstance().sendLoginTypeError(context, LoginType.TYPE_QUICK_LOGIN, 11006);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.size());
    }
}
