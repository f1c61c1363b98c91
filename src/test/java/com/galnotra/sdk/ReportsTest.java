/*
 * Follows the game's report calls through ReporterCenter to the AppsFlyer library and to the log
 * lines the loopback server collects. It also checks which reporters exist and which events each
 * one gets. AppsFlyer events are compared by noting the logged count before a call and reading
 * only newer entries. Log lines are found by store and field, and the test waits for them to
 * arrive.
 */
package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.galnotra.sdk.base.report.appsflyer.AppsFlyerReporter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Job 1: the game's events and revenue reports through the report hub to the attribution
 * service (AppsFlyer) and to the SDK's log; and the rules the hub rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends EntryTestBase {

    @Before
    public void readyReports() {
        // Clears the config info before each test; the superclass's @Before has already
        // initialised the SDK.
        lilith.setConfigParmsInfo(null);
    }

    /**
     * Copies the tail, so later logging can't change the list the test reads.
     */
    private static List<Map.Entry<String, Map<String, Object>>> loggedSince(int count) {
        List<Map.Entry<String, Map<String, Object>>> events = AppsFlyerLib.getInstance().getLoggedEvents();
        return new ArrayList<>(events.subList(count, events.size()));
    }

    /** The stand-in's first log line in the store with that value, waiting for it. */
    private Map<String, String> logLine(String store, String key, String value) throws InterruptedException {
        final List<Map<String, String>> found = new ArrayList<>();
        await(() -> {
            for (Map<String, String> line : server.logLines()) {
                // The isEmpty check keeps only the first matching line when several match in one
                // pass.
                if (found.isEmpty() && store.equals(line.get("store")) && value.equals(line.get(key))) {
                    found.add(line);
                }
            }
            return !found.isEmpty();
        });
        return found.get(0);
    }

    @Test
    public void gameEventsReachAttributionAndTheSdkLog() throws Exception {
        // commit writes the referrer at once, before the report center reads it on start.
        context.getSharedPreferences(context.getPackageName() + ".device_info", Context.MODE_PRIVATE)
                .edit().putString("install_referrer", "utm_source=store").commit();
        signIn(4242);
        lilith.initReportCenter();
        // Two seconds of main-looper time let the center's delayed start-up work run. Afterwards
        // the referrer is in AppsFlyer's additional data and the AppsFlyer id has been logged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppsFlyerReporter appsFlyer = (AppsFlyerReporter) lilith.getReportCenter().getComponent(ReporterCenter.Method.APPSFLYER);
        assertEquals("utm_source=store", appsFlyer.additionalData.get("dap_install_referrer"));
        // started: its id went to the SDK's log
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(context), logLine("interior", "event", "extra_id").get("appsflyer_id"));

        int before = AppsFlyerLib.getInstance().getLoggedEvents().size();
        // The extra pairs after the event name arrive as event_value1 and event_value2, in order.
        lilith.report("activation", "", "level", "3");
        // A Purchase revenue report is logged as af_purchase, with currency and revenue under
        // AppsFlyer's keys and the item id as event_value1.
        lilith.reportWithRevenue("Purchase", "gems", "USD", 4.99, "pack_1");
        List<Map.Entry<String, Map<String, Object>>> events = loggedSince(before);
        assertEquals(2, events.size());
        assertEquals("activation", events.get(0).getKey());
        assertEquals("level", events.get(0).getValue().get("event_value1"));
        assertEquals("3", events.get(0).getValue().get("event_value2"));
        assertEquals("af_purchase", events.get(1).getKey());
        assertEquals("USD", events.get(1).getValue().get("af_currency"));
        assertEquals(4.99, events.get(1).getValue().get("af_revenue"));
        assertEquals("pack_1", events.get(1).getValue().get("event_value1"));

        // An immediate report goes to the "cp" store with both values and a user id that ends in
        // the signed-in uid 4242.
        lilith.reportToLilithImmediate("stage_clear", "7", "hard");
        Map<String, String> line = logLine("cp", "event", "stage_clear");
        assertEquals("11090-4242", line.get("user_id"));
        assertEquals("7", line.get("event_value1"));
        assertEquals("hard", line.get("event_value2"));
    }

    @Test
    public void lifecycleReportsHandOnTheLinkTheGameWasOpenedWith() {
        final List<String> events = new ArrayList<>();
        // The observer receives type 14 for each link the game is opened with. The first comes
        // from the launch Intent through reportOnCreate, the second from onNewIntent. Idling the
        // main looper delivers both before the check.
        lilith.addSDKObserver(new SDKObserver() {
            @Override
            public void onUpdate(int type, Object[] result) {
                events.add(type + " " + Arrays.toString(result));
            }
        });
        lilith.initReportCenter();
        Intent opened = new Intent(Intent.ACTION_VIEW, Uri.parse("hgame://invite?code=7"));
        Activity activity = Robolectric.buildActivity(Activity.class, opened).setup().get();
        lilith.reportOnCreate(activity);
        lilith.reportResume(activity);
        lilith.reportOnNewIntent(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("hgame://gift?id=2")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("14 [hgame://invite?code=7]", "14 [hgame://gift?id=2]"), events);
        // After reportOnCreate and reportResume, the SDK returns this activity as its current one.
        assertEquals(activity, lilith.getActivity());
    }

    @Test
    public void onlyEnabledReportersAreMade() {
        // The base setup yields a center with components for AppsFlyer and both log reporters.
        ReporterCenter center = lilith.getReportCenter();
        assertNotNull(center.getComponent(ReporterCenter.Method.APPSFLYER));
        assertNotNull(center.getComponent(ReporterCenter.Method.ALILOG));
        assertNotNull(center.getComponent(ReporterCenter.Method.ALICPS));
        // no class in this build
        assertNull(center.getComponent(ReporterCenter.Method.ADJUST));

        // An empty AppsFlyer token disables that reporter, and a center made afterwards has no
        // component for it.
        sdk.getConfig().setAppFlyerToken("");
        assertFalse(ReporterCenter.isReporterEnabled(ReporterCenter.Method.APPSFLYER));
        assertNull(new ReporterCenter().getComponent(ReporterCenter.Method.APPSFLYER));
        // no activation value from a list not loaded, or without that entry
        ReporterCenter unloaded = new ReporterCenter();
        assertNull(unloaded.getActivationValue());
        unloaded.reportJson = "[{\"cpEventName\":\"Purchase\"}]";
        assertNull(unloaded.getActivationValue());
    }

    @Test
    public void theReportListNamesWhatGoesWhere() throws Exception {
        signIn(4243);
        lilith.initReportCenter();
        int before = AppsFlyerLib.getInstance().getLoggedEvents().size();
        // not in the list: no reporter hears it
        lilith.report("tutorial_done", "");
        // the list's name, whatever the case the game gives
        lilith.report("ACTIVATION", "");
        // Only the ACTIVATION report reaches AppsFlyer, under the list's lowercase name.
        List<Map.Entry<String, Map<String, Object>>> events = loggedSince(before);
        assertEquals(1, events.size());
        assertEquals("activation", events.get(0).getKey());
        // a broadcast leaves out the SDK's log; the game's log event goes there alone
        lilith.reportToLilithImmediate("marker");
        logLine("cp", "event", "marker");
        // No line in any store may carry the activation event. Waiting for the marker line first
        // gives earlier lines time to arrive before this check.
        for (Map<String, String> line : server.logLines()) {
            assertFalse(line.toString(), "activation".equalsIgnoreCase(line.get("event")));
        }
    }

    @Test
    public void errorsAndDiagnosesReachTheSdkLog() throws Exception {
        lilith.initReportCenter();
        // The trace event goes to the "interior" store, with its message as payload.
        lilith.reportTraceLog("pay_broken", 1, "no product");
        assertEquals("no product", logLine("interior", "event", "pay_broken").get("payload"));

        final List<String> outcome = new ArrayList<>();
        ReportCallbacks.Result result = new ReportCallbacks.Result() {
            @Override
            public void onSuccess() {
                outcome.add("success");
            }

            @Override
            public void onFailure() {
                outcome.add("failure");
            }
        };
        // The diagnose component is called by method name through invoke. The uploaded log appears
        // in the "diagnose" store under uid 4244 and contains the earlier pay_broken trace, and
        // the Result then reports success.
        sdk.getComponent(ManagerCenter.COMPONENT_ALI_REPORT_DIAGNOSE).invoke("reportDiagnose", "upload", "4244", "token", result);
        Map<String, String> line = logLine("diagnose", "uid", "4244");
        assertTrue(line.get("log").contains("pay_broken"));
        await(() -> outcome.contains("success"));

        // With the server stopped, the same upload ends in onFailure.
        server.stop();
        sdk.getComponent(ManagerCenter.COMPONENT_ALI_REPORT_DIAGNOSE).invoke("reportDiagnose", "upload", "4244", "token", result);
        await(() -> outcome.contains("failure"));
    }
}
