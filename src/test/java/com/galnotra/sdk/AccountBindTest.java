/*
 * Drives BindHandler through SdkStandInTest's sdk and server: each action is sent to the server,
 * and the handler's callbacks land in a Results list in arrival order. The first test walks one
 * account through register, email and phone binding, an SMS token and an unbind, checking the
 * request sent and the account state after each step. The second test checks that each refusal,
 * whether from the server, from a missing user or from an empty reply, reaches a failure callback
 * with its code.
 */
package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.LoopbackServer;
import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class AccountBindTest extends SdkStandInTest {

    /**
     * Each callback is kept as its kind and code, so one string comparison checks both which
     * callback fired and with what.
     */
    static class Results extends LoginResultHandler {
        final List<String> seen = new ArrayList<>();

        @Override
        public void onSuccessDetail(int code, Map<String, String> params, JSONObject json) {
            seen.add("success:" + code);
        }

        @Override
        public void onFailureDetail(int code, Map<String, String> params, JSONObject json) {
            seen.add("failure:" + code);
        }

        @Override
        public void onToken(String token) {
            seen.add("token:" + token);
        }

        @Override
        public void onSuccess(int code, Map<String, String> params) {
            seen.add("onSuccess:" + code);
        }

        @Override
        public void onFailure(int code, Map<String, String> params) {
            seen.add("onFailure:" + code);
        }

        @Override
        public void onUnbind(int code, Map<String, String> params) {
            seen.add("unbound:" + code);
        }

        /**
         * Waits until the list grows past the size it had on entry and returns the first entry
         * added after that point, so each call yields one callback.
         */
        String next() throws InterruptedException {
            int before = seen.size();
            await(() -> seen.size() > before);
            return seen.get(before);
        }
    }

    private Results listen() {
        Results results = new Results();
        // Callbacks arrive asynchronously through the main thread, which is why the tests wait in
        // next rather than reading seen at once.
        sdk.addHandler(results, AsyncUpdater.TYPE_MAIN_THREAD_ASYNC);
        return results;
    }

    private BindHandler bindHandler() {
        return (BindHandler) sdk.getHandler(SdkManager.HANDLER_BIND);
    }

    /**
     * The most recent request the server got; throws if none came.
     */
    private LoopbackServer.Request last() {
        List<LoopbackServer.Request> received = server.received();
        return received.get(received.size() - 1);
    }

    @Test
    public void registerBindAndUnbindKeepTheAccountUpToDate() throws Exception {
        signIn(42);
        Results results = listen();
        BindHandler bind = bindHandler();

        bind.register("me@example.com", "secret1", null);
        assertEquals("success:0", results.next());
        // The password is not sent as typed: the test hashes it with the suffix the handler adds
        // and compares.
        assertEquals(HashUtil.hash("secret1PassHandler"), last().param("pass"));
        assertEquals("1", last().param("is_reg"));
        User user = account().getUser();
        assertEquals(42, user.getAppUid());
        assertEquals(LoginType.TYPE_LILITH_LOGIN, user.getLoginType());
        assertEquals("me@example.com", user.getName());
        // Registration also stores the uid under last_login_ID; the 0 default would show if it
        // were missing.
        assertEquals(42, sdk.getSharedPreferences(SdkConstants.PrefKeys.lastLoginAccountKey, Context.MODE_PRIVATE)
                .getLong("last_login_ID", 0));
        assertNotNull(account().getBindingInfo());

        String email = "other@example.com";
        Map<String, String> emailBind = new HashMap<>();
        emailBind.put("player_id", email);
        emailBind.put("type", "0");
        emailBind.put("app_uid", "42");
        emailBind.put("app_token", user.getAppToken());
        // SdkServer.codeFor gives the code the server accepts for this address.
        emailBind.put("pass", SdkServer.codeFor(email));
        bind.bindEmail(emailBind, null);
        assertEquals("success:0", results.next());
        assertEquals(email, account().getUser().userInfo.getBindEmail());

        Map<String, String> phone = new HashMap<>();
        phone.put("phone", "5551234");
        phone.put("app_uid", "42");
        phone.put("app_token", user.getAppToken());
        phone.put("type", String.valueOf(LoginType.TYPE_QQ_LOGIN.getLoginType()));
        bind.bindPhone(phone, null);
        assertEquals("success:0", results.next());
        assertTrue(account().getUser().userInfo.containsLoginType(LoginType.TYPE_QQ_LOGIN));

        Map<String, String> sms = new HashMap<>();
        sms.put("phone", "5551234");
        sms.put("code", "123456");
        // An SMS token is reported through onToken, not onSuccessDetail.
        bind.sendSmsToken(sms);
        assertTrue(results.next().startsWith("token:"));

        bind.unbind(LoginType.TYPE_LILITH_LOGIN, null);
        assertEquals("unbound:0", results.next());
        assertFalse(account().getUser().userInfo.containsLoginType(LoginType.TYPE_LILITH_LOGIN));
        // The unbind must reach the notifier's stored copy of user 42 too, not only the current
        // account.
        assertFalse(sdk.getNotifier(0).getUserById(42).userInfo.containsLoginType(LoginType.TYPE_LILITH_LOGIN));
    }

    @Test
    public void refusalsReachTheFailureCallbacks() throws Exception {
        Results results = listen();
        BindHandler bind = bindHandler();
        signIn(42);
        bind.register("taken@example.com", "secret1", null);
        assertEquals("success:0", results.next());

        // User 43 asks for the address that 42 already registered, so the server refuses with
        // CODE_TAKEN.
        signIn(43);
        bind.register("taken@example.com", "secret2", null);
        assertEquals("failure:" + SdkServer.CODE_TAKEN, results.next());

        // A user with the token "stale", which the server rejects as CODE_TOKEN.
        account().setUser(new User(44, "stale", LoginType.TYPE_QUICK_LOGIN));
        bind.register("new@example.com", "secret3", null);
        assertEquals("failure:" + SdkServer.CODE_TOKEN, results.next());

        account().setUser(null);
        bind.register("new@example.com", "secret3", null);
        assertEquals("failure:10020013", results.next());

        // a success reply that carries no token builds no user
        Map<String, String> params = new HashMap<>();
        // onResponse is called directly with an empty JSON body to reach this case without the
        // server.
        bind.onResponse(3, params, null, true, 0, new JSONObject());
        assertEquals("failure:10021010", results.next());

        Map<String, String> sms = new HashMap<>();
        sms.put("phone", "5551234");
        sms.put("code", "12");
        // The code "12" is refused with CODE_VERIFY, and this refusal comes through plain
        // onFailure rather than onFailureDetail.
        bind.sendSmsToken(sms);
        assertEquals("onFailure:" + SdkServer.CODE_VERIFY, results.next());
    }
}
