/*
 * Checks that codes sent through IJavaInterface.sendMessage reach the SDK and that each result is
 * told back to the game. Every test sends a code, runs the main looper with idle or await until
 * NativeGame.told fills, and then drains it with take(). Told lines are pipe-joined fields such as
 * "pay|fail|code|sku|". The beforeStart hook writes the device's ANDROID_ID, which the device-info
 * answer is later checked against. Products are offered through BillingClient.setUpProduct before
 * the codes that query or buy them.
 */
package sh.lilithgame.hgame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.appsflyer.AppsFlyerLib;
import com.galnotra.sdk.AccountComponent;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.abroad.activity.ProtocolV2Activity;
import com.galnotra.sdk.special.uiless.UILessAutoLoginActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.SdkServer;

/** Job 10: the game's account and pay messages reach the SDK, and the game is told each result. */
public class AccountTest extends GameStart {

    @Override
    protected void beforeStart() {
        // The device's own id, which every real device has; the SDK's guest account is made for it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    @Test
    public void loginAfterTheTermsIsToldToTheGame() throws Exception {
        IJavaInterface.sendMessage(1);
        idle();
        // Robolectric starts no activities on its own, so the test builds each screen from its
        // recorded intent and walks the chain by hand: login, its terms screen, confirm, and then
        // the result handed back.
        Intent started = shadowOf(activity).getNextStartedActivity();
        UILessAutoLoginActivity login = Robolectric.buildActivity(UILessAutoLoginActivity.class, started).setup().get();
        // A one-element array lets the lambda store the intent it finds.
        Intent[] terms = new Intent[1];
        await(() -> (terms[0] = shadowOf(login).getNextStartedActivity()) != null);
        ProtocolV2Activity protocol = Robolectric.buildActivity(ProtocolV2Activity.class, terms[0]).setup().get();
        protocol.findViewById(R.id.btn_abroad_protocol_g2_confirm).performClick();
        // The terms screen's result code is returned to the login screen as the result of that
        // start, as the system would return it when the screen closes.
        shadowOf(login).receiveResult(terms[0], shadowOf(protocol).getResultCode(), null);
        await(() -> !NativeGame.told.isEmpty());

        long uid = LilithSDK.getInstance().queryCurrentUser().getAppUid();
        // The expected line is built from the logged-in uid. For uid 20001 it reads
        // "login|success|20001|" + tokenFor(20001) + "|".
        assertEquals("login|success|" + uid + "|" + SdkServer.tokenFor(uid) + "|", NativeGame.take().get(0));
    }

    @Test
    public void languageAndDeviceInfoMessagesReachTheSdkAndTheGameIsToldTheDevice() throws Exception {
        IJavaInterface.sendMessage(12, "de_DE");
        idle();
        // "de_DE" is expected to become Locale.GERMANY.
        assertEquals(Locale.GERMANY, LilithSDK.getInstance().getLocale());

        IJavaInterface.sendMessage(7);
        await(() -> !NativeGame.told.isEmpty());
        // split takes a regex, so the pipe is escaped. The second field is a JSON object, and its
        // android_id must equal the value written in beforeStart.
        String[] told = NativeGame.take().get(0).split("\\|");
        assertEquals("getDeviceInfo", told[0]);
        JSONObject info = new JSONObject(told[1]);
        assertEquals("a1b2c3d4e5f60718", info.getString("android_id"));
        assertEquals("googleplay", info.getString("channel_name"));
        assertEquals(activity.getPackageName(), info.getString("package_name"));
    }

    @Test
    public void theTermsMessageOpensTheTerms() {
        IJavaInterface.sendMessage(5);
        idle();
        assertEquals(ProtocolV2Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSkuQueryTellsTheGameThePricesOfEachGroup() throws Exception {
        BillingClient.setUpProduct(new SkuDetails(new JSONObject().put("productId", "game_gems").put("type", "inapp")
                .put("price", "€0.99").put("price_amount_micros", 990000).put("price_currency_code", "EUR").toString()));
        BillingClient.setUpProduct(new SkuDetails(new JSONObject().put("productId", "game_vip_sub").put("type", "subs")
                .put("price", "€4.99").put("price_amount_micros", 4990000).put("price_currency_code", "EUR").toString()));

        IJavaInterface.sendMessage(15, "[\"game_gems\",\"game_vip_sub\"]");
        // Two lines are expected, one for each product type asked for, and each carries only that
        // product's price. They are compared as sets, so their order does not matter.
        await(() -> NativeGame.told.size() == 2);
        assertEquals(new HashSet<>(Arrays.asList("querySku|{\"game_gems\":\"€0.99\"}|||", "querySku|{\"game_vip_sub\":\"€4.99\"}|||")),
                new HashSet<>(NativeGame.take()));
    }

    @Test
    public void payIsRefusedWhileUnpaidAndSucceedsOncePaid() throws Exception {
        long uid = 20001;
        ((AccountComponent) SdkManager.getInstance().getComponent(0)).setUser(new User(uid, SdkServer.tokenFor(uid), LoginType.TYPE_QUICK_LOGIN));
        BillingClient.setUpProduct(new SkuDetails(new JSONObject().put("productId", "game_pack").put("type", "inapp")
                .put("price", "€1.99").put("price_amount_micros", 1990000).put("price_currency_code", "EUR").toString()));

        IJavaInterface.sendMessage(2, "game_pack", "order-7");
        await(() -> !NativeGame.told.isEmpty());
        // The purchase is still pending, so the first answer is a failure carrying CODE_NOT_PAID.
        assertEquals("pay|fail|" + SdkServer.CODE_NOT_PAID + "|game_pack|", NativeGame.take().get(0));

        // Only a test's own call pays: the purchase is checked again, consumed and told as success.
        BillingClient.payPendingPurchasesForTest("game_pack");
        await(() -> !NativeGame.told.isEmpty());
        // After payment the answer carries code 0.
        assertEquals("pay|success|0|game_pack|", NativeGame.take().get(0));
    }

    @Test
    public void reportMessagesReachAttributionAndTheSdkLog() throws Exception {
        // The attribution library keeps its logged events, so the count is taken first and only
        // the two entries from index before onward are checked.
        int before = AppsFlyerLib.getInstance().getLoggedEvents().size();
        IJavaInterface.sendMessage(8, "{\"name\":\"Purchase\",\"token\":\"gems\",\"currency\":\"USD\",\"revenue\":4.99,\"args\":[\"pack_1\"]}");
        IJavaInterface.sendMessage(9, "{\"name\":\"activation\",\"token\":\"\",\"args\":[\"3\"]}");
        await(() -> AppsFlyerLib.getInstance().getLoggedEvents().size() == before + 2);
        List<Map.Entry<String, Map<String, Object>>> attributed = AppsFlyerLib.getInstance().getLoggedEvents();
        // An event named "Purchase" is logged as af_purchase, while "activation" keeps its own
        // name.
        assertEquals("af_purchase", attributed.get(before).getKey());
        assertEquals("activation", attributed.get(before + 1).getKey());

        IJavaInterface.sendMessage(10, "{\"name\":\"stage_clear\",\"args\":[\"7\",\"hard\"]}");
        // Code 10 reaches the SDK server's log, with the args in order as event_value1 and
        // event_value2.
        await(() -> sdkServer.logLines().stream().anyMatch(line -> "stage_clear".equals(line.get("event"))
                && "7".equals(line.get("event_value1")) && "hard".equals(line.get("event_value2"))));
    }
}
