/*
 * Drives the SDK's pay calls the way a game makes them, against a billing client whose purchases
 * stay unpaid until payPendingPurchasesForTest pays them. It checks both what reaches the game
 * observer and what the server's purchase path received. Setup registers the observer and connects
 * a second BillingClient, which the tests use only to buy outside the game, list what is owned and
 * consume it. Every product goes through offer, which records its sku so that owned() and the
 * teardown see only this test's products. Tests know the asynchronous pay flow has finished by
 * awaiting the heard list, or an empty owned list.
 */
package com.galnotra.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.galnotra.sdk.base.model.SkuItem;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.pay.google.GooglePayManager;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.EntryTestBase;
import com.galnotra.sdk.SdkConstants;
import com.galnotra.sdk.SDKRemoteCallback;
import com.galnotra.sdk.base.observer.UILessSDKObserver;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.special.uiless.UILessAutoLoginActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import standin.LoopbackServer;
import standin.SdkServer;

/**
 * Pay as the game calls it (LilithSDK), through the billing stand-in, which answers every purchase
 * unpaid until the test pays it, and the SDK server stand-in's purchase check, to the game's
 * observer.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends EntryTestBase {

    /**
     * Only requests to this path are kept by purchaseChecks, in the order the server received
     * them.
     */
    private static final String PURCHASE_PATH = "/v2/api/sdk/pay/purchase";

    /**
     * Skus this test offered; owned() filters on them and the teardown pays each one.
     */
    private final List<String> skus = new ArrayList<>();
    /**
     * A client of the test's own, separate from the one inside the SDK, used to query, buy and
     * consume from the test's side.
     */
    private BillingClient store;
    private Activity activity;

    /**
     * Each callback becomes one string in heard, so a test compares the whole sequence, e.g. "pay
     * false <code> pay_test_gems TYPE_GOOGLE"; the consume callbacks print their sku array with
     * Arrays.toString.
     */
    private final UILessSDKObserver game = new UILessSDKObserver() {
        @Override
        public void onPayFinish(boolean success, int errorCode, String errorMessage, PayType payType) {
            heard.add("pay " + success + " " + errorCode + " " + errorMessage + " " + payType);
        }

        @Override
        public void onGetConsumeGoods(String[] skus) {
            heard.add("goods " + Arrays.toString(skus));
        }

        @Override
        public void onGetConsumePointsGoods(String[] skus) {
            heard.add("points goods " + Arrays.toString(skus));
        }
    };

    @Before
    public void startPay() {
        lilith.addSDKObserver(game);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Purchase updates are ignored here; tests read purchases back through queryPurchases in
        // owned().
        store = BillingClient.newBuilder(context).setListener((result, purchases) -> { }).build();
        store.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        // Runs the queued connection callbacks on the main looper, so the client is set up before
        // a test queries it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The store's products and purchases outlive a test: what this one made is paid and consumed. */
    @After
    public void consumeWhatWasBought() {
        lilith.removeSDKObserver(game);
        // Paying every leftover purchase first and then consuming what is owned leaves none of
        // this test's products behind for the next test.
        for (String sku : skus) {
            BillingClient.payPendingPurchasesForTest(sku);
        }
        for (Purchase purchase : owned()) {
            // The consume answers are neither awaited nor checked.
            store.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), (r, t) -> { });
        }
    }

    /**
     * Registers the product with the store as SkuDetails JSON. Micros is the price in millionths,
     * so 4990000 goes with "€4.99", and the first test expects the purchase check to carry amount
     * 499 for it.
     */
    private void offer(String sku, String type, String price, long micros) throws Exception {
        skus.add(sku);
        BillingClient.setUpProduct(new SkuDetails(new JSONObject().put("productId", sku).put("type", type)
                .put("price", price).put("price_amount_micros", micros).put("price_currency_code", "EUR")
                .put("title", sku).put("description", sku).toString()));
    }

    /**
     * Collects owned purchases of both the in-app and the subscription type that belong to this
     * test's skus; an empty result means all of them were consumed.
     */
    private List<Purchase> owned() {
        List<Purchase> purchases = new ArrayList<>();
        for (String type : new String[]{BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS}) {
            for (Purchase purchase : store.queryPurchases(type).getPurchasesList()) {
                if (skus.contains(purchase.getSku())) {
                    purchases.add(purchase);
                }
            }
        }
        return purchases;
    }

    /** A purchase made and paid outside the game's pay flow (a gift card redeemed, say). */
    private void buyOutsideTheGame(String sku) {
        // The details must be fetched and delivered by the idle before the flow starts, and
        // product.get(0) throws if the sku was never offered. The purchase is paid at once, so it
        // ends up owned and paid without the SDK ever having started it.
        List<SkuDetails> product = new ArrayList<>();
        store.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(sku))
                .setType(BillingClient.SkuType.INAPP).build(), (result, details) -> product.addAll(details));
        shadowOf(Looper.getMainLooper()).idle();
        store.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(product.get(0)).build());
        BillingClient.payPendingPurchasesForTest(sku);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Filters server.received() to purchase checks; tests index into the result, so get(1) is the
     * second check.
     */
    private List<LoopbackServer.Request> purchaseChecks() {
        List<LoopbackServer.Request> checks = new ArrayList<>();
        for (LoopbackServer.Request request : server.received()) {
            if (request.path.equals(PURCHASE_PATH)) {
                checks.add(request);
            }
        }
        return checks;
    }

    /**
     * The first purchase is checked while unpaid, so the server's not-paid code is reported and
     * the purchase stays owned. Once paid, the SDK checks it again, consumes it and reports
     * success. The second check carries the game's context, the user id, amount 499 from 4990000
     * micros and is_sub 0.
     */
    @Test
    public void anUnpaidPurchaseFailsWithTheServersCodeAndOncePaidIsCheckedConsumedAndReported() throws Exception {
        offer("pay_test_gems", BillingClient.SkuType.INAPP, "€4.99", 4990000);
        signIn(20001);

        lilith.startPay(activity, "pay_test_gems", "order-7");
        await(() -> !heard.isEmpty());
        assertEquals("[pay false " + SdkServer.CODE_NOT_PAID + " pay_test_gems TYPE_GOOGLE]", heard.toString());
        assertEquals(1, owned().size());

        BillingClient.payPendingPurchasesForTest("pay_test_gems");
        // Waiting on both conditions makes sure the success report and the consume have both
        // happened before the checks are read.
        await(() -> heard.size() == 2 && owned().isEmpty());
        assertEquals("pay true 0 pay_test_gems TYPE_GOOGLE", heard.get(1));
        LoopbackServer.Request check = purchaseChecks().get(1);
        assertEquals("order-7", check.param("context"));
        assertEquals("20001", check.param("app_uid"));
        assertEquals("499", check.param("amount"));
        assertEquals("0", check.param("is_sub"));
    }

    /**
     * A subscription bought with an empty context goes through the same unpaid-then-paid path, and
     * its second purchase check carries is_sub 1.
     */
    @Test
    public void aSubscriptionWithoutContextIsCheckedAsOneAndReported() throws Exception {
        offer("pay_test_monthly_sub", BillingClient.SkuType.SUBS, "€2.99", 2990000);
        signIn(20002);
        List<Boolean> queried = new ArrayList<>();
        // Only the arrival of an answer is awaited, not its success, before the subscription
        // purchase starts.
        lilith.querySkuItemDetailsSub(new String[]{"pay_test_monthly_sub"}, (success, code, result) -> queried.add(success));
        await(() -> !queried.isEmpty());

        lilith.startPaySubscription(activity, "pay_test_monthly_sub", "");
        await(() -> !heard.isEmpty());
        BillingClient.payPendingPurchasesForTest("pay_test_monthly_sub");
        await(() -> heard.size() == 2);

        assertEquals("[pay false " + SdkServer.CODE_NOT_PAID + " pay_test_monthly_sub TYPE_GOOGLE, "
                + "pay true 0 pay_test_monthly_sub TYPE_GOOGLE]", heard.toString());
        LoopbackServer.Request check = purchaseChecks().get(1);
        assertEquals("1", check.param("is_sub"));
        assertEquals("20002", check.param("app_uid"));
    }

    /**
     * In-app and subscription details come back through the same callback. The TreeMap sorts
     * prices by sku, so the expected string does not depend on which answer comes first.
     */
    @Test
    public void productQueriesGiveEachProductWithItsPrice() throws Exception {
        offer("pay_test_coins", BillingClient.SkuType.INAPP, "€0.99", 990000);
        offer("pay_test_chest", BillingClient.SkuType.INAPP, "€9.99", 9990000);
        offer("pay_test_weekly_sub", BillingClient.SkuType.SUBS, "€1.49", 1490000);
        Map<String, String> prices = new TreeMap<>();
        List<Boolean> answers = new ArrayList<>();
        SDKRemoteCallback game = (success, code, result) -> {
            answers.add(success);
            // The result bundle holds the items under "skus" as a Serializable list of SkuItem.
            for (SkuItem item : (List<SkuItem>) result.getSerializable("skus")) {
                prices.put(item.getSku(), item.getPrice());
            }
        };

        lilith.querySkuItemDetails(new String[]{"pay_test_coins", "pay_test_chest"}, game);
        lilith.querySkuItemDetailsSub(new String[]{"pay_test_weekly_sub"}, game);
        await(() -> answers.size() == 2);

        assertEquals("{pay_test_chest=€9.99, pay_test_coins=€0.99, pay_test_weekly_sub=€1.49}", prices.toString());
    }

    /**
     * Both purchases are made and paid before sign-in. The server's goods kind for each sku
     * decides whether the game hears onGetConsumeGoods or onGetConsumePointsGoods, and each
     * consumed purchase also yields a pay success. The four callbacks come in no fixed order, so a
     * TreeSet sorts them before the comparison.
     */
    @Test
    public void consumedGoodsAndPointsGoodsAreToldToTheGame() throws Exception {
        offer("pay_test_gift_card", BillingClient.SkuType.INAPP, "€5.00", 5000000);
        offer("pay_test_points_pack", BillingClient.SkuType.INAPP, "€1.00", 1000000);
        server.setGoodsKind("pay_test_gift_card", "google_gift_card");
        server.setGoodsKind("pay_test_points_pack", "google_points_product");
        buyOutsideTheGame("pay_test_gift_card");
        buyOutsideTheGame("pay_test_points_pack");
        signIn(20004);

        // The second array gives one empty string per sku.
        lilith.consumeGoods(new String[]{"pay_test_gift_card", "pay_test_points_pack"}, new String[]{"", ""});
        await(() -> heard.size() == 4 && owned().isEmpty());

        assertEquals("[goods [pay_test_gift_card], pay true 0 pay_test_gift_card TYPE_GOOGLE, "
                + "pay true 0 pay_test_points_pack TYPE_GOOGLE, points goods [pay_test_points_pack]]", new TreeSet<>(heard).toString());
    }

    /**
     * The purchase is paid but unconsumed when the SDK starts. With no one signed in, the first
     * recovery try makes no purchase check; signing in later triggers the check and the consume
     * under the new user id.
     */
    @Test
    public void aPurchaseLeftUnconsumedIsRecoveredOnceThePlayerSignsIn() throws Exception {
        offer("pay_test_lost_gems", BillingClient.SkuType.INAPP, "€4.99", 4990000);
        buyOutsideTheGame("pay_test_lost_gems");

        lilith.init((Application) context);
        sdk.getConfig().setSdkHostUrl(server.startTls());
        sdk.getConfig().setSDKDebug(true);
        // The first try at start, with no one signed in, leaves the pay manager's worker waiting.
        GooglePayManager pay = (GooglePayManager) sdk.getComponent(1);
        // resumeWorker is read directly, and TIMED_WAITING is taken as the sign that the start-up
        // try has gone idle.
        await(() -> pay.resumeWorker != null && pay.resumeWorker.getState() == Thread.State.TIMED_WAITING);
        // Settling, then finding no purchase checks, confirms that nothing was sent while no user
        // was set.
        settle();
        assertTrue(purchaseChecks().isEmpty());

        // The player's stored account signs in.
        account().updateUser(signIn(20005));
        // signIn's user is stored as the account, then the current user is cleared and the last
        // login id written, so startLogin goes through the auto-login screen with id 20005.
        account().setUser(null);
        sdk.getSharedPreferences(SdkConstants.PrefKeys.lastLoginAccountKey, 0).edit().putLong("last_login_ID", 20005).apply();
        lilith.startLogin(activity);
        // The auto-login screen is built from the intent that startLogin started, because
        // Robolectric does not launch started activities by itself.
        Robolectric.buildActivity(UILessAutoLoginActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        await(() -> heard.contains("pay true 0 pay_test_lost_gems TYPE_GOOGLE") && owned().isEmpty());

        assertEquals("20005", purchaseChecks().get(0).param("app_uid"));
    }

    /**
     * A user with a stale token makes the server refuse the paid purchase with its token code, and
     * the purchase stays owned. After a real sign-in, the same startPay first fails with
     * ITEM_ALREADY_OWNED from billing. The owned purchase is then checked, consumed and reported
     * as a success.
     */
    @Test
    public void aPaidPurchaseTheServerRefusesStaysUnconsumedAndIsRecoveredWhenTheGameRetries() throws Exception {
        offer("pay_test_refused_gems", BillingClient.SkuType.INAPP, "€4.99", 4990000);
        account().setUser(new User(20006, "stale-token", LoginType.TYPE_QUICK_LOGIN));
        lilith.startPay(activity, "pay_test_refused_gems", "order-8");
        await(() -> heard.size() == 1);
        BillingClient.payPendingPurchasesForTest("pay_test_refused_gems");
        await(() -> heard.size() == 2);
        assertEquals("pay false " + SdkServer.CODE_TOKEN + " pay_test_refused_gems TYPE_GOOGLE", heard.get(1));
        assertEquals(1, owned().size());

        signIn(20006);
        lilith.startPay(activity, "pay_test_refused_gems", "order-8");
        await(() -> heard.size() == 4 && owned().isEmpty());

        // subList(2, 4) takes only the two reports from the retry.
        assertEquals("[pay false " + BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED + " pay_test_refused_gems TYPE_GOOGLE, "
                + "pay true 0 pay_test_refused_gems TYPE_GOOGLE]", heard.subList(2, 4).toString());
        List<LoopbackServer.Request> checks = purchaseChecks();
        // The last check carries the context of the original order.
        assertEquals("order-8", checks.get(checks.size() - 1).param("context"));
    }

    /**
     * invoke("reConsumePurchased") wakes the worker, which then waits without a timeout; onDestroy
     * must end the thread within the five-second join.
     */
    @Test
    public void theRetryWorkerEndsWithThePayManager() throws Exception {
        GooglePayManager manager = (GooglePayManager) sdk.getComponent(1);
        manager.invoke("reConsumePurchased");
        await(() -> manager.resumeWorker.getState() == Thread.State.WAITING);

        manager.onDestroy();
        manager.resumeWorker.join(5000);
        assertFalse(manager.resumeWorker.isAlive());
    }

    /** Each purchase's consume status is in the list before the list is handed on. */
    @Test
    public void consumeStatusesAreCompleteWhenHandedOn() throws Exception {
        // The consume runs on its own thread while the main looper is idled until that thread
        // ends, so main-thread callbacks can run in the meantime; ten rounds repeat the check
        // under varying thread timing.
        GooglePayManager manager = (GooglePayManager) sdk.getComponent(1);
        for (int i = 0; i < 10; i++) {
            List<Purchase> purchases = new ArrayList<>();
            for (String order : new String[]{"a" + i, "b" + i}) {
                purchases.add(new Purchase(new JSONObject().put("orderId", order).put("productId", "pay_test_none")
                        .put("purchaseToken", order).toString(), "signature"));
            }
            List<Integer> handedOn = new ArrayList<>();
            // The product does not exist in the store. Each round must hand on exactly one list
            // holding both purchases' statuses, hence "[2]".
            Thread consumer = new Thread(() -> manager.consumePurchases(purchases, (consumed, statuses) -> handedOn.add(statuses.size())));
            consumer.start();
            while (consumer.isAlive()) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(1);
            }
            assertEquals("[2]", handedOn.toString());
        }
    }
}
