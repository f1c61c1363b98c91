/*
 * Exercises the SDK's HTTP engine against the loopback server: host resolution from the settings,
 * retry counts and how failures are reported. requestsTo counts what the server actually received,
 * which proves how many attempts were made. Async calls are asserted right after they return, so
 * these tests rely on the callback having run by then.
 */
package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.galnotra.sdk.logalihelper.helper.LogConfigSettingHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpsEngineTest extends SdkStandInTest {

    /** Records each outcome as "ok:code:body" or "fail:code:exception?". */
    static class Outcomes implements HttpsEngine.ResponseCallback {
        final List<String> seen = new ArrayList<>();

        @Override
        public void onSuccess(int code, String body, Bundle bundle) {
            seen.add("ok:" + code + ":" + body);
        }

        @Override
        public void onFailure(int code, Exception exc, Bundle bundle) {
            // Only whether an exception came with the failure is kept, so expected strings don't
            // depend on its message.
            seen.add("fail:" + code + ":" + (exc != null));
        }
    }

    /**
     * Counts the requests whose path equals the given one, across every call made so far in the
     * test.
     */
    private int requestsTo(String path) {
        int n = 0;
        for (standin.LoopbackServer.Request request : server.received()) {
            n += request.path.equals(path) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void postsToTheHostInTheSettings() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("version", "0");
        HttpsEngine.Response response = sdk.getHttpsEngine().postSyncToHost("/v2/api/sdk/version", params);

        assertEquals(200, response.getCode());
        JSONObject data = new JSONObject(response.getBody()).getJSONObject("data");
        assertTrue(data.getBoolean("upgrade"));
        // The first request received is the one just sent. Its form parameter and its log-session
        // header are checked here.
        assertEquals("0", server.received().get(0).param("version"));
        assertEquals(LogConfigSettingHelper.getInstance().getLogSessionId(),
                server.received().get(0).header("x-log-llh-session-id"));

        // With an empty host the call returns null before any request goes out, as the unchanged
        // count of 1 shows.
        sdk.getConfig().setSdkHostUrl("");
        assertNull(sdk.getHttpsEngine().postSyncToHost("/v2/api/sdk/version", params));
        assertEquals(1, server.received().size());
    }

    @Test
    public void retriesABadStatusThenReportsIt() throws Exception {
        String host = sdk.getHttpsEngine().resolveHost();
        Outcomes outcomes = new Outcomes();

        // A retry count of 2 means three attempts, each answered with 404. The caller then gets
        // one failure callback carrying the status and no exception.
        assertTrue(sdk.getHttpsEngine().getHttpsAsync(host, 4000, "/no/such/path", new HashMap<String, String>(), null, outcomes, 2));
        assertEquals(3, requestsTo("/no/such/path"));
        assertEquals("[fail:404:false]", outcomes.seen.toString());

        // The synchronous post with one retry makes two attempts and reports -2 rather than the
        // 404 status.
        HttpsEngine.Response response = sdk.getHttpsEngine().postHttpsSync(host, 4000, "/still/missing", new HashMap<String, String>(), null, 1);
        assertEquals(2, requestsTo("/still/missing"));
        assertEquals(-2, response.getCode());
    }

    @Test
    public void anUnreachableServerIsFailureMinusOne() throws Exception {
        int closedPort;
        // Port 0 lets the system pick a free port. Closing the socket at the end of the try leaves
        // nothing listening there, so connects are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Outcomes outcomes = new Outcomes();
        sdk.getHttpsEngine().postHttpAsync("127.0.0.1", closedPort, "/x", "a=1", null, outcomes);
        // An async call that never connects reports -1 with the exception attached.
        assertEquals("[fail:-1:true]", outcomes.seen.toString());

        outcomes.seen.clear();
        sdk.getHttpsEngine().getHttpAsync("127.0.0.1", closedPort, "/x", new HashMap<String, String>(), null, outcomes);
        assertEquals("[fail:-1:true]", outcomes.seen.toString());

        // The synchronous variant with no retries reports -2 instead, still keeping the exception.
        HttpsEngine.Response response = sdk.getHttpsEngine().postHttpSync("127.0.0.1", closedPort, "/x", "a=1", null, 0, false);
        assertEquals(-2, response.getCode());
        assertNotNull(response.getException());
    }
}
