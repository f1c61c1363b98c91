/*
 * Each test runs a SupportServer, points the support library at it through the PspConfig base-URL
 * system property, readies it with LilithPSP.init and signs in uid 4242; afterwards polling and
 * the server are stopped. The tests then check what the support screen's Intent extras carry: the
 * app token, the game's extInfo, the reported role and the locale.
 */
package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.galnotra.sdk.base.model.RoleInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import sh.lilith.lilithpsp.LilithPSP;
import sh.lilith.lilithpsp.PspConfig;
import sh.lilith.lilithpsp.PspManager;
import sh.lilith.lilithpsp.activities.LilithPSPMainActivity;
import standin.SdkServer;
import standin.SupportServer;

/** The customer service is the player-support screen, which the game's start readies (LilithPSP.init). */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest extends EntryTestBase {

    private SupportServer support;
    private Activity game;

    @Before
    public void startSupport() throws Exception {
        support = new SupportServer();
        support.start();
        System.setProperty(PspConfig.BASE_URL_PROPERTY, support.baseUrl());
        // lastCheckTime is set back to 0 so that state held by the PspManager singleton from an
        // earlier test does not carry over.
        PspManager.getInstance().lastCheckTime = 0;
        LilithPSP.init(context, true);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        lilith.reportOnCreate(game);
        signIn(4242);
    }

    @After
    public void stopSupport() {
        // Polling stops first so that it does not outlive the test's server.
        PspManager.getInstance().stopPolling();
        support.stop();
    }

    @Test
    public void unreadRepliesReachTheListenerAndThePageOpensWithTheGamesInfo() throws Exception {
        List<Integer> notifications = new CopyOnWriteArrayList<>();
        // One unread reply for uid 4242 makes the listener hear the count 1, and the poll must
        // name the signed-in uid.
        support.reply("4242");
        lilith.setUpCustomerService("{\"plat_name\":\"gp\"}", notifications::add);
        await(() -> !notifications.isEmpty());
        assertEquals(Integer.valueOf(1), notifications.get(0));
        assertEquals("4242", support.received().get(0).param("app_uid"));

        lilith.showCustomerServicePage("{\"action\":\"close_account\"}");
        Intent page = awaitStarted(LilithPSPMainActivity.class);
        // The JSON passed to showCustomerServicePage reaches the page unchanged as extInfo.
        assertEquals("{\"action\":\"close_account\"}", page.getStringExtra("extInfo"));
        assertEquals(SdkServer.tokenFor(4242), page.getStringExtra("app_token"));
    }

    @Test
    public void theReportedRoleAndLanguageGoToTheCustomerService() throws Exception {
        RoleInfo role = new RoleInfo();
        role.setRoleId("77");
        role.setServerId(3);
        lilith.reportStart(game);
        lilith.reportResume(game);
        lilith.reportRoleInfo(game, 1, role);
        // Locale.FRANCE reaches the page as the tag fr-FR, and role_id comes from the role
        // reported after start and resume.
        lilith.setLocale(Locale.FRANCE);
        lilith.setUpCustomerService("", count -> { });
        lilith.showCustomerServicePage("");

        Intent page = awaitStarted(LilithPSPMainActivity.class);
        assertEquals("77", page.getStringExtra("role_id"));
        assertEquals("fr-FR", page.getStringExtra("locale"));
        assertEquals(game, lilith.getActivity());
    }
}
