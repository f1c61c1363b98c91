/*
 * Checks two SDK pieces against the SdkServer. The first is the VersionChecker component, which
 * queries /v2/api/sdk/version with the app's version code and id, reports an upgrade and stores
 * the reply's eula_version under IS_SHOWED_PROTOCOL_TAG. The second is a MaintenanceChecker
 * handler, which turns a maintenance reply into a notice dialog and a broadcast instead of passing
 * the response to its hooks. Replies for the maintenance test come from BindHandler.register with
 * the server's maintenance flag on or off, and from hand-built JSON fed straight to onResponse.
 */
package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest extends SdkStandInTest {

    @Test
    public void versionCheckTellsOfANewerVersion() throws Exception {
        // The second argument, 3, is what comes back as the result's eula version and as the
        // stored IS_SHOWED_PROTOCOL_TAG value.
        server.setLatestVersion(5, 3);
        List<VersionChecker.CheckResult> results = new ArrayList<>();
        VersionChecker.VersionCheckListener listener = new VersionChecker.VersionCheckListener() {
            @Override
            public void onSuccess(VersionChecker.CheckResult result) {
                results.add(result);
            }

            @Override
            public void onError(int code, String msg) {
            }
        };
        // No call here starts the check: the test only casts the component at index 2, adds a
        // listener, and waits for onSuccess.
        VersionChecker checker = (VersionChecker) sdk.getComponent(2);
        checker.addListener(listener);
        await(() -> !results.isEmpty());

        VersionChecker.CheckResult result = results.get(0);
        assertTrue(result.isUpgrade());
        assertEquals(Long.valueOf(3), result.getEulaVersion());
        LoopbackServer.Request request = server.received().get(0);
        assertEquals("/v2/api/sdk/version", request.path);
        assertEquals(String.valueOf(com.galnotra.sdk.common.util.AppUtils.getVersionCode(context)), request.param("version"));
        assertEquals(sdk.getConfig().getAppId(), request.param("app_id"));
        assertEquals(3L, SharedPrefs.getLong("IS_SHOWED_PROTOCOL_TAG", 0));

        // Adding the listener again yields a second result without any await, while the server
        // still counts one request, so the earlier answer is reused.
        checker.addListener(listener);
        assertEquals(2, results.size());
        assertEquals(1, server.received().size());

        // a reply without eula_version stores none, so a later one is kept
        SharedPrefs.put("IS_SHOWED_PROTOCOL_TAG", 0L);
        // versionCallback is called directly, with no server round trip; starting from 0, the
        // empty reply must leave the stored value alone before eula_version 4 is stored.
        checker.versionCallback.onSuccess(new JSONObject("{}"));
        checker.versionCallback.onSuccess(new JSONObject("{\"eula_version\":4}"));
        assertEquals(4L, SharedPrefs.getLong("IS_SHOWED_PROTOCOL_TAG", 0));
    }

    @Test
    public void maintenanceShowsTheNoticeInsteadOfTheAnswer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> broadcasts = new ArrayList<>();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent.getIntExtra("type", -1));
            }
        }, new IntentFilter(SdkConstants.SdkPaths.getSdkDataDir(context)), Context.RECEIVER_NOT_EXPORTED);
        List<String> passed = new ArrayList<>();
        // The subclass records which pass-through hook ran and with what error code; while
        // maintenance is on, neither may run.
        MaintenanceChecker checker = new MaintenanceChecker(activity) {
            @Override
            public void onNormalResponse(int errorCode, Map<String, String> params, JSONObject data) {
                passed.add("normal:" + errorCode);
            }

            @Override
            public void onMaintenanceBypassed(int errorCode, Map<String, String> params, JSONObject data) {
                passed.add("failed:" + errorCode);
            }
        };
        sdk.addHandler(checker, AsyncUpdater.TYPE_MAIN_THREAD_ASYNC);
        signIn(42);
        BindHandler bind = (BindHandler) sdk.getHandler(SdkManager.HANDLER_BIND);

        server.setMaintenance(true);
        // The reply to this register call is what MaintenanceChecker sees, and with maintenance on
        // it becomes the notice dialog.
        bind.register("me@example.com", "secret1", null);
        await(() -> ShadowDialog.getLatestDialog() != null);
        BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("The server is under maintenance.",
                ((TextView) dialog.findViewById(R.id.lilith_sdk_dialog_message)).getText().toString());
        // The notice hides its close control; its first button reads Details and starts an
        // ACTION_VIEW intent with a Uri from the activity.
        assertEquals(View.GONE, dialog.findViewById(R.id.lilith_sdk_dialog_close).getVisibility());
        await(() -> broadcasts.contains(16));
        Button details = (Button) dialog.findViewById(R.id.lilith_sdk_dialog_first);
        assertEquals("Details", details.getText().toString());
        details.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertNotNull(opened.getData());
        // a notice without a link has no link button
        checker.onResponse(0, null, new JSONObject("{\"maint\":{\"is_maint\":1,\"msg\":\"Back soon.\"}}"));
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.lilith_sdk_dialog_first).getVisibility());
        assertTrue(passed.isEmpty());
        // a normal reply may carry a maint object that is off
        checker.onResponse(0, null, new JSONObject("{\"maint\":{\"is_maint\":0}}"));
        assertEquals("[normal:0]", passed.toString());
        passed.clear();

        // With maintenance off, the same register passes through as normal code 0. A second
        // register of the same address for player 43 gets SdkServer.CODE_TAKEN, which reaches
        // onMaintenanceBypassed as a failure.
        server.setMaintenance(false);
        bind.register("me@example.com", "secret1", null);
        await(() -> !passed.isEmpty());
        assertEquals("[normal:0]", passed.toString());
        signIn(43);
        bind.register("me@example.com", "secret2", null);
        await(() -> passed.size() == 2);
        assertEquals("failed:" + standin.SdkServer.CODE_TAKEN, passed.get(1));
    }
}
