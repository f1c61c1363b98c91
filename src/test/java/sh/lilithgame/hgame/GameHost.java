package sh.lilithgame.hgame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.galnotra.sdk.SdkManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;

import standin.SdkServer;

/**
 * The start (README: mvn -q test-compile exec:java@start). Android's part is Robolectric's: the
 * Application from the manifest, then AppActivity through create, start and resume, with the SDK
 * server stand-in on loopback and the SDK's host setting pointed at it, and the billing stand-in
 * offering two products; each screen the app starts is shown, and its result goes back when it
 * closes. This class plays the game engine's part and no more: each typed line goes to the Java
 * side as the game sends it, and what the Java side tells the game (msgCallback, NativeGame) is
 * printed.
 *
 *   callApp {"msg":"getPlatformName"}    IJavaInterface.invoke(action, JSON)
 *   1                                     IJavaInterface.sendMessage(code)
 *   2 gem_100 order-7                     IJavaInterface.sendMessage(code, args...): up to four
 *                                         arguments split at spaces, the last one taking the rest
 *   tap btn_abroad_protocol_g2_confirm    the player taps a view (by its id) of the top screen
 *   key VOLUME_UP                         the player presses a key (KeyEvent.KEYCODE_...)
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeGame.class, instrumentedPackages = "sh.lilithgame.hgame.IJavaInterface")
public class GameHost {
    private static final String END = "\u0004";
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /** How each screen above the game's was started, its request code -1 when no result is asked. */
    private final Deque<ShadowActivity.IntentForResult> starts = new ArrayDeque<>();

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(GameHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        // The device's own id, which every real device has and Robolectric's lacks; the SDK's guest
        // account is made for it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        SdkServer sdkServer = new SdkServer();
        HttpsURLConnection.setDefaultSSLSocketFactory(SdkServer.clientSocketFactory());
        SdkManager.getInstance().getConfig().setSdkHostUrl(sdkServer.startTls());
        SdkManager.getInstance().getConfig().setSDKDebug(true);

        // The store's products, as its console lists them.
        offer("gem_100", BillingClient.SkuType.INAPP, "€0.99", 990000);
        offer("vip_sub_month", BillingClient.SkuType.SUBS, "€4.99", 4990000);

        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        screens.push(game);
        System.out.println("The game's screen is up. Type callApp {\"msg\":...} or a message code with its arguments.");
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.put(line);
                }
                // At the end of the input, what is under way gets three seconds more.
                Thread.sleep(3000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();
        // The start itself (the SDK config request) gets a second before the first line.
        int settle = 20;
        while (true) {
            try {
                shadowOf(Looper.getMainLooper()).idle();
                showAndCloseScreens();
            } catch (RuntimeException e) {
                System.out.println("The app crashed: " + e);
                break;
            }
            for (String told : NativeGame.take()) {
                System.out.println("msgCallback " + told);
            }
            if (ShadowProcess.wasKilled(Process.myPid()) || game.get().isFinishing()) {
                break;
            }
            if (settle > 0) {
                // What a line starts (a thread, a request) gets half a second to answer first.
                settle--;
                Thread.sleep(50);
                continue;
            }
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line == END) {
                break;
            }
            if (line == null || line.trim().isEmpty()) {
                continue;
            }
            play(line.trim());
            settle = 10;
        }
        Intent again = shadowOf(game.get()).getNextStartedActivity();
        if (ShadowProcess.wasKilled(Process.myPid())) {
            System.out.println("The app ended its process" + (again == null ? "." : " and asked to start again: " + again));
        } else {
            shadowOf(Looper.getMainLooper()).idle();
            game.get().finish();
            game.pause().stop().destroy();
            for (String told : NativeGame.take()) {
                System.out.println("msgCallback " + told);
            }
            System.out.println("The game's screen has closed.");
        }
        sdkServer.stop();
    }

    private static void offer(String sku, String type, String price, long micros) throws Exception {
        BillingClient.setUpProduct(new SkuDetails(new JSONObject().put("productId", sku).put("type", type)
                .put("price", price).put("price_amount_micros", micros).put("price_currency_code", "EUR")
                .put("title", sku).put("description", sku).toString()));
    }

    private void play(String line) {
        String[] parts = line.split(" ", 2);
        try {
            Activity top = screens.peek().get();
            if (parts[0].equals("tap") && parts.length > 1) {
                View view = top.findViewById(top.getResources().getIdentifier(parts[1], "id", top.getPackageName()));
                System.out.println(view != null && view.performClick() ? "tapped " + parts[1] : "no view to tap: " + parts[1]);
            } else if (parts[0].equals("key") && parts.length > 1) {
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + parts[1]);
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                System.out.println("pressed " + parts[1]);
            } else if (!parts[0].matches("\\d+")) {
                String json = parts.length > 1 ? parts[1] : "{}";
                System.out.println("invoke -> \"" + IJavaInterface.invoke(parts[0], json) + "\"");
            } else {
                int code = Integer.parseInt(parts[0]);
                String[] a = parts.length > 1 ? parts[1].split(" ", 4) : new String[0];
                switch (a.length) {
                    case 0: IJavaInterface.sendMessage(code); break;
                    case 1: IJavaInterface.sendMessage(code, a[0]); break;
                    case 2: IJavaInterface.sendMessage(code, a[0], a[1]); break;
                    case 3: IJavaInterface.sendMessage(code, a[0], a[1], a[2]); break;
                    default: IJavaInterface.sendMessage(code, a[0], a[1], a[2], a[3]); break;
                }
                System.out.println("sent message " + code);
            }
        } catch (RuntimeException e) {
            System.out.println("the Java side threw: " + e);
        }
    }

    /**
     * Android's part: each screen of the app that is started comes up; one that finishes goes, and
     * its result goes back to the one below.
     */
    private void showAndCloseScreens() {
        Activity game = screens.peekLast().get();
        for (ShadowActivity.IntentForResult started; (started = shadowOf(game).getNextStartedActivityForResult()) != null; ) {
            ComponentName component = started.intent.getComponent();
            if (component == null || !component.getPackageName().equals(game.getPackageName())) {
                System.out.println("The app opened " + started.intent);
                continue;
            }
            try {
                Class<? extends Activity> screen = Class.forName(component.getClassName()).asSubclass(Activity.class);
                screens.push(Robolectric.buildActivity(screen, started.intent).setup());
                starts.push(started);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            System.out.println("Screen " + component.getShortClassName() + " is up; it can be tapped at:" + tappable(screens.peek().get().getWindow().getDecorView()));
        }
        while (screens.size() > 1 && screens.peek().get().isFinishing()) {
            ActivityController<? extends Activity> closed = screens.pop();
            ShadowActivity.IntentForResult started = starts.pop();
            ShadowActivity shadow = shadowOf(closed.get());
            closed.pause().stop().destroy();
            System.out.println("Screen " + closed.get().getLocalClassName() + " has closed.");
            if (started.requestCode >= 0) {
                shadowOf(screens.peek().get()).receiveResult(started.intent, shadow.getResultCode(), shadow.getResultIntent());
            }
        }
    }

    private static String tappable(View view) {
        StringBuilder found = new StringBuilder();
        // Ids of the app's own resources (package 0x7f) only.
        if (view.isClickable() && view.getId() >>> 24 == 0x7f && view.isShown()) {
            found.append(' ').append(view.getResources().getResourceEntryName(view.getId()));
            if (view instanceof TextView) {
                found.append(" \"").append(((TextView) view).getText()).append('"');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.append(tappable(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found.toString();
    }
}
