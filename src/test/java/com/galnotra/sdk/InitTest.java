/*
 * Drives the SDK's config step through initSDKConfig as the game calls it, and checks the request
 * sent and the callback it ends in. The callback records into a thread-safe list so the test can
 * wait for the first outcome.
 */
package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.galnotra.sdk.common.callback.ParkInitCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
public class InitTest extends EntryTestBase {

    private final List<String> outcomes = new CopyOnWriteArrayList<>();

    private final ParkInitCallback callback = new ParkInitCallback() {
        @Override
        public void initSuccess() {
            outcomes.add("success");
        }

        @Override
        public void initFail() {
            outcomes.add("fail");
        }
    };

    @Test
    public void configRequestInTheGamesLanguageEndsInInitSuccess() throws Exception {
        // This locale becomes the request's lang parameter, "de". The base class's cleanup sets it
        // back to null.
        lilith.setLocale(Locale.GERMANY);
        lilith.setInitConfig(new Bundle());
        lilith.setOrientation(1);
        lilith.initSDKConfig("2", callback);
        await(() -> !outcomes.isEmpty());

        assertEquals("[success]", outcomes.toString());
        LoopbackServer.Request request = server.received().get(0);
        assertEquals("/v2/api/sdk/version", request.path);
        assertEquals("de", request.param("lang"));
        // The id passed to initSDKConfig is kept as the environment id.
        assertEquals("2", sdk.getEnvId());
        assertEquals(sdk.getConfig().getSdkHostUrl(), lilith.getConfigParmsInfo().getSdkHostUrl());
    }

    @Test
    public void aRefusedConfigRequestEndsInInitFail() throws Exception {
        // With maintenance on, the server refuses the config request, and the game gets initFail.
        server.setMaintenance(true);
        lilith.initSDKConfig("2", callback);
        await(() -> !outcomes.isEmpty());
        assertEquals("[fail]", outcomes.toString());
    }
}
