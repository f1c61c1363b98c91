/*
 * Checks the broadcasts LoginBroadcaster sends for login, account switch, bind and logout by
 * listening on the SDK's action and reading each Intent's extras. next() waits for one more Intent
 * than it saw on entry, so each block of asserts reads the broadcast from the send just before it.
 */
package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galnotra.sdk.common.constant.LoginType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginBroadcasterTest extends SdkStandInTest {

    private final List<Intent> received = new ArrayList<>();

    /**
     * The count is taken before waiting, so the Intent returned is the first one to arrive after
     * this call, not an older one.
     */
    private Intent next() throws InterruptedException {
        int before = received.size();
        await(() -> received.size() > before);
        return received.get(before);
    }

    @Test
    public void loginSwitchBindAndLogoutReachTheGameSide() throws Exception {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(SdkConstants.SdkPaths.getSdkDataDir(context)), Context.RECEIVER_NOT_EXPORTED);
        List<String> notified = new ArrayList<>();
        // A query registered with the notify manager runs when login success is sent, as the
        // "[login]" list below shows.
        sdk.getQueryNotifyManager().addQuery(() -> notified.add("login"));
        signIn(42);

        LoginBroadcaster.getInstance().sendLoginSuccess(context);
        Intent login = next();
        assertEquals(52, login.getIntExtra("type", -1));
        assertTrue(login.getBooleanExtra("success", false));
        assertEquals(42, login.getLongExtra("uid", 0));
        assertEquals(account().getUser().getAppToken(), login.getStringExtra("token"));
        assertEquals(LoginType.TYPE_QUICK_LOGIN, login.getSerializableExtra("login_type"));
        assertEquals("[login]", notified.toString());

        LoginBroadcaster.getInstance().sendSwitchError(context, 11009);
        Intent switchError = next();
        assertEquals(51, switchError.getIntExtra("type", -1));
        assertFalse(switchError.getBooleanExtra("success", true));
        // The error code travels under an empty key. 11009 is short, so it arrives as 20011009.
        assertEquals(20011009, switchError.getIntExtra("", 0));
        assertEquals(context.getString(R.string.lilith_sdk_operations_too_frequent), switchError.getStringExtra("err_msg"));

        // With no signed-in user, the bind broadcast reports failure, login type TYPE_NONE and
        // code 10021012.
        account().setUser(null);
        LoginBroadcaster.getInstance().sendBindInfo(context);
        Intent bind = next();
        assertEquals(6, bind.getIntExtra("type", -1));
        assertFalse(bind.getBooleanExtra("success", true));
        assertEquals(LoginType.TYPE_NONE, bind.getSerializableExtra("login_type"));
        assertEquals(10021012, bind.getIntExtra("", 0));

        // Logout is sent through a static method and carries type 24.
        LoginBroadcaster.sendLogout(context);
        assertEquals(24, next().getIntExtra("type", -1));
    }
}
