package sh.lilithgame.hgame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.galnotra.sdk.SdkManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import sh.lilith.lilithforum.LilithForum;
import sh.lilith.lilithpsp.LilithPSP;
import sh.lilith.lilithpsp.PspConfig;
import sh.lilith.lilithpsp.PspTestBase.RecordingWebView;
import standin.ForumServer;
import standin.SdkServer;
import standin.SupportServer;

/**
 * The start (README: mvn -q test-compile exec:java@start). Android's part is Robolectric's: the
 * Application from the manifest, then AppActivity through create, start and resume, with the
 * servers' stand-ins on loopback (the SDK's, player support's, the forum's) and the settings pointed
 * at them, the billing stand-in offering two products, and a device with an accelerometer whose
 * clock follows real time; each screen the app starts is shown, and its result goes back when it
 * closes; the dialogs and toasts it shows, the apps it opens and what its pages load and run are
 * printed. This class plays the game engine's and the player's part and no more: each typed line
 * goes to the Java side as the game sends it, or is what the player does, and what the Java side
 * tells the game (msgCallback, NativeGame) is printed.
 *
 *   callApp {"msg":"getPlatformName"}    IJavaInterface.invoke(action, JSON)
 *   1                                     IJavaInterface.sendMessage(code)
 *   2 gem_100 order-7                     IJavaInterface.sendMessage(code, args...): up to four
 *                                         arguments split at spaces, the last one taking the rest;
 *                                         each JSON argument ({...} or [...]) whole
 *   LilithForum.show                      a forum or player-support call through its native bridge
 *   LilithPSP.show en-US                  (LilithForum.*, LilithPSP.*), its arguments as above
 *   tap btn_abroad_protocol_g2_confirm    the player taps a view of the front screen or dialog, by
 *   tap Google                            its id or its text, or a list's row by its text
 *   type edit alice                       the player types into a field (by its id, or else its hint)
 *   key VOLUME_UP                         the player presses a key (KeyEvent.KEYCODE_...)
 *   allow / deny                          the player answers the permission prompt
 *   pick /sdcard/a.png / pick             the player picks a file in the app that was opened for
 *                                         one (a chooser), or backs out
 *   tilt 30                               the player tilts the device (degrees from lying flat)
 *   link jsbridge://lilith_forum_close    the page in the front screen navigates to a link
 *   js LilithForumCallbackHelper.getGoBackResult false
 *                                         the page's script calls a method of an object that its
 *                                         screen registered (addJavascriptInterface), its
 *                                         arguments as above, a JSON argument whole
 *   file                                  the page's file field asks its screen for a file
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NativeGame.class, FileDecodingGallery.class, RecordingWebView.class},
        instrumentedPackages = "sh.lilithgame.hgame.IJavaInterface")
public class GameHost {
    private static final String END = "\u0004";
    private static final Pattern LINK = Pattern.compile("<a [^>]*href=\"([^\"]*)\"[^>]*>([^<]*)");
    private static final Pattern FORM = Pattern.compile("<form [^>]*action=\"([^\"]*)\"[^>]*>(.*?)</form>", Pattern.DOTALL);
    private static final Pattern INPUT = Pattern.compile("<input ([^>]*)>");
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /** How each screen above the game's was started, its request code -1 when no result is asked. */
    private final Deque<ShadowActivity.IntentForResult> starts = new ArrayDeque<>();
    /** The last start of another app for a result (a permission prompt, a chooser), and who asked. */
    private ShadowActivity.IntentForResult asked;
    private Activity asker;
    private Dialog dialog;
    private int toasts;
    private Sensor accelerometer;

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
        // account is made for it. Its accelerometer, for the tilt sensor.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class)).addSensor(accelerometer);
        // Its shared storage, where each app has its OBB directory (Android/obb/<package>).
        ShadowEnvironment.addExternalDir("shared-storage");
        SdkServer sdkServer = new SdkServer();
        HttpsURLConnection.setDefaultSSLSocketFactory(SdkServer.clientSocketFactory());
        SdkManager.getInstance().getConfig().setSdkHostUrl(sdkServer.startTls());
        SdkManager.getInstance().getConfig().setSDKDebug(true);
        SdkManager.getInstance().getConfig().setTwitterAuthenticateUrl(sdkServer.twitterAuthenticateUrl());
        SupportServer supportServer = new SupportServer();
        supportServer.start();
        System.setProperty(PspConfig.BASE_URL_PROPERTY, supportServer.baseUrl());
        ForumServer forumServer = new ForumServer();
        forumServer.start();
        System.setProperty("lilithforum.env_url", forumServer.configUrl());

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
        long clock = System.nanoTime();
        while (true) {
            try {
                // The looper's clock follows real time: what was posted with a delay runs when due.
                long now = System.nanoTime();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - clock));
                clock = now;
                showAndCloseScreens();
                showDialogsToastsAndPages();
            } catch (RuntimeException e) {
                System.out.println("The app crashed: " + e);
                e.printStackTrace(System.out);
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
        supportServer.stop();
        forumServer.stop();
    }

    private static void offer(String sku, String type, String price, long micros) throws Exception {
        BillingClient.setUpProduct(new SkuDetails(new JSONObject().put("productId", sku).put("type", type)
                .put("price", price).put("price_amount_micros", micros).put("price_currency_code", "EUR")
                .put("title", sku).put("description", sku).toString()));
    }

    private void play(String line) {
        String[] parts = line.split(" ", 2);
        String rest = parts.length > 1 ? parts[1] : "";
        try {
            Activity top = screens.peek().get();
            View front = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
            if (parts[0].equals("tap") && parts.length > 1) {
                System.out.println(tap(top, front, rest) ? "tapped " + rest : "nothing to tap: " + rest);
            } else if (parts[0].equals("type") && parts.length > 1) {
                System.out.println(type(front, rest));
            } else if (parts[0].equals("key") && parts.length > 1) {
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + parts[1]);
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                System.out.println("pressed " + parts[1]);
            } else if (parts[0].equals("allow") || parts[0].equals("deny")) {
                answerPermissions(parts[0].equals("allow"));
            } else if (parts[0].equals("pick")) {
                pick(rest);
            } else if (parts[0].equals("tilt") && parts.length > 1) {
                double angle = Math.toRadians(Double.parseDouble(rest));
                float g = SensorManager.GRAVITY_EARTH;
                shadowOf(top.getSystemService(SensorManager.class)).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(accelerometer).setValues(new float[]{0f, (float) (g * Math.sin(angle)), (float) (g * Math.cos(angle))}).build());
                System.out.println("tilted to " + rest);
            } else if (parts[0].equals("link") && parts.length > 1) {
                WebView page = find(front, WebView.class);
                if (page == null) {
                    System.out.println("no page in the front screen");
                } else {
                    System.out.println("the page goes to " + rest);
                    if (!shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, rest) && !top.isFinishing()) {
                        page.loadUrl(rest);
                    }
                }
            } else if (parts[0].equals("js") && parts.length > 1) {
                pageCall(find(front, WebView.class), rest);
            } else if (parts[0].equals("file")) {
                askForFile(find(front, WebView.class));
            } else if (parts[0].matches("(LilithForum|LilithPSP)\\.\\w+")) {
                bridgeCall(parts[0], rest);
            } else if (!parts[0].matches("\\d+")) {
                String json = parts.length > 1 ? parts[1] : "{}";
                System.out.println("invoke -> \"" + IJavaInterface.invoke(parts[0], json) + "\"");
            } else {
                int code = Integer.parseInt(parts[0]);
                String[] a = arguments(rest, 4);
                switch (a.length) {
                    case 0: IJavaInterface.sendMessage(code); break;
                    case 1: IJavaInterface.sendMessage(code, a[0]); break;
                    case 2: IJavaInterface.sendMessage(code, a[0], a[1]); break;
                    case 3: IJavaInterface.sendMessage(code, a[0], a[1], a[2]); break;
                    default: IJavaInterface.sendMessage(code, a[0], a[1], a[2], a[3]); break;
                }
                System.out.println("sent message " + code);
            }
        } catch (Exception e) {
            System.out.println("the Java side threw: " + (e instanceof InvocationTargetException ? e.getCause() : e));
        }
    }

    /** The id of a view by its name, the app's own or Android's (android:id/button1 is "button1"). */
    private static int idOf(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        return id != 0 ? id : activity.getResources().getIdentifier(name, "id", "android");
    }

    /** Types into the field named first (by its id, or its hint where it has none) the text after it. */
    private static String type(View view, String line) {
        if (view instanceof EditText && view.isShown()) {
            String field = fieldName((EditText) view);
            if (line.equals(field) || line.startsWith(field + " ")) {
                ((EditText) view).setText(line.substring(field.length()).trim());
                return "typed into " + field;
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String typed = type(((ViewGroup) view).getChildAt(i), line);
            if (typed != null) {
                return typed;
            }
        }
        return view == view.getRootView() ? "no such field: " + line : null;
    }

    private static String fieldName(EditText field) {
        String name = idName(field);
        return name != null ? name : String.valueOf(field.getHint());
    }

    /** A view's id name, where it is one of the app's or Android's resources. */
    private static String idName(View view) {
        int owner = view.getId() >>> 24;
        return owner == 0x7f || owner == 0x01 ? view.getResources().getResourceEntryName(view.getId()) : null;
    }

    /** Taps the view with that id or text, or else the first row of a list that shows the text. */
    private static boolean tap(Activity top, View front, String what) {
        View view = front.findViewById(idOf(top, what));
        if (view == null) {
            view = withText(front, what);
        }
        if (view != null) {
            return view.performClick();
        }
        AdapterView<?> list = find(front, AdapterView.class);
        for (int row = 0; list != null && row < list.getCount(); row++) {
            if (rowText(list, row).contains(what)) {
                return list.performItemClick(null, row, list.getItemIdAtPosition(row));
            }
        }
        return false;
    }

    /** A shown view that the player can tap and that reads the text. */
    private static View withText(View view, String text) {
        if (view.isClickable() && view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first shown view of the kind in the tree, or null. */
    private static <T> T find(View view, Class<T> kind) {
        if (kind.isInstance(view) && view.isShown()) {
            return kind.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), kind);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts that a list's row shows, as its adapter makes it. */
    private static String rowText(AdapterView<?> list, int row) {
        return texts(list.getAdapter().getView(row, null, list)).trim();
    }

    private static String texts(View view) {
        StringBuilder found = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            found.append(' ').append(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return found.toString();
    }

    /** The system's permission prompt is answered: the grant is the system's, the result the asker's. */
    private void answerPermissions(boolean allow) {
        ShadowActivity.PermissionsRequest request = asker == null ? null : shadowOf(asker).getLastRequestedPermission();
        if (request == null || asked == null || asked.requestCode != request.requestCode) {
            System.out.println("no permission is asked for");
            return;
        }
        int[] results = new int[request.requestedPermissions.length];
        if (allow) {
            shadowOf(asker.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(asker.getApplication()).denyPermissions(request.requestedPermissions);
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        asked = null;
        // As the system answers: through the activity's own result dispatch, which ends its request.
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        ReflectionHelpers.callInstanceMethod(Activity.class, asker, "dispatchActivityResult",
                ClassParameter.from(String.class, "@android:requestPermissions:"), ClassParameter.from(int.class, request.requestCode),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, answer),
                ClassParameter.from(String.class, "permissions"));
        System.out.println((allow ? "allowed " : "denied ") + String.join(", ", request.requestedPermissions));
    }

    /** The app opened for a file (a chooser) answers with the file, or cancelled when none is given. */
    private void pick(String path) {
        if (asked == null) {
            System.out.println("no app was opened for a file");
            return;
        }
        Intent data = path.isEmpty() ? null : new Intent().setData(Uri.fromFile(new File(path)));
        shadowOf(asker).receiveResult(asked.intent, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        asked = null;
        System.out.println(data == null ? "picked nothing" : "picked " + path);
    }

    /**
     * The game's call of a forum or player-support method through its native bridge: the public
     * static method of that name whose parameters (text, numbers, true/false) take the arguments.
     */
    private static void bridgeCall(String call, String rest) throws Exception {
        String[] name = call.split("\\.");
        Class<?> owner = name[0].equals("LilithForum") ? LilithForum.class : LilithPSP.class;
        for (Method method : owner.getMethods()) {
            Object[] values = values(method, name[1], rest);
            if (values != null) {
                method.invoke(null, values);
                System.out.println("called " + call);
                return;
            }
        }
        System.out.println("no such call: " + call + " with " + arguments(rest, -1).length + " arguments");
    }

    /**
     * The page's part: its script calls a method of an object that its screen registered, on a
     * thread of its own as a WebView calls them.
     */
    private static void pageCall(WebView page, String line) throws Exception {
        String[] call = line.split(" ", 2);
        String[] name = call[0].split("\\.", 2);
        Object registered = page == null || name.length < 2 ? null : shadowOf(page).getJavascriptInterface(name[0]);
        for (Method method : registered == null ? new Method[0] : registered.getClass().getMethods()) {
            Object[] values = method.isAnnotationPresent(JavascriptInterface.class) ? values(method, name[1], call.length > 1 ? call[1] : "") : null;
            if (values != null) {
                Exception[] thrown = new Exception[1];
                Thread bridge = new Thread(() -> {
                    try {
                        method.invoke(registered, values);
                    } catch (Exception e) {
                        thrown[0] = e;
                    }
                });
                bridge.start();
                bridge.join();
                if (thrown[0] != null) {
                    throw thrown[0];
                }
                System.out.println("the page called " + call[0]);
                return;
            }
        }
        System.out.println(registered == null ? "the page has no object " + call[0] : "no such call: " + line);
    }

    /** The page's file field asks its screen's WebChromeClient for an image; what it gets is printed. */
    private static void askForFile(WebView page) {
        WebChromeClient chrome = page == null ? null : shadowOf(page).getWebChromeClient();
        boolean asked = chrome != null && chrome.onShowFileChooser(page, files -> System.out.println("The page's file field got "
                + Arrays.toString(files)), new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*"); }
        });
        System.out.println(asked ? "the page's file field asks for a file" : "the page can't ask for a file here");
    }

    /**
     * The method's arguments from the typed ones (text, numbers, true/false), or null when its
     * name or parameters don't take them.
     */
    private static Object[] values(Method method, String name, String typed) {
        Class<?>[] types = method.getParameterTypes();
        String[] args = arguments(typed, types.length);
        if (!method.getName().equals(name) || args.length != types.length
                || !Arrays.stream(types).allMatch(t -> t == String.class || t == long.class || t == int.class || t == boolean.class)) {
            return null;
        }
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = types[i] == long.class ? (Object) Long.parseLong(args[i]) : types[i] == int.class ? (Object) Integer.parseInt(args[i])
                    : types[i] == boolean.class ? (Object) Boolean.parseBoolean(args[i]) : args[i];
        }
        return values;
    }

    /** Typed arguments split at spaces, the last of count taking the rest; a JSON one ({...} or [...]) whole. */
    private static String[] arguments(String typed, int count) {
        List<String> args = new ArrayList<>();
        for (String left = typed.trim(); !left.isEmpty(); ) {
            int end = args.size() == count - 1 ? left.length() : left.matches("[\\[{].*") ? jsonEnd(left)
                    : left.indexOf(' ') < 0 ? left.length() : left.indexOf(' ');
            args.add(left.substring(0, end));
            left = left.substring(end).trim();
        }
        return args.toArray(new String[0]);
    }

    /** Where the JSON object or array that the text starts with ends. */
    private static int jsonEnd(String text) {
        int depth = 0;
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    quoted = false;
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if ((c == '}' || c == ']') && --depth == 0) {
                return i + 1;
            }
        }
        return text.length();
    }

    /**
     * Android's part: each screen of the app that is started comes up; one that finishes goes, and
     * its result goes back to the one below. Another app opened for a result waits for the player.
     */
    private void showAndCloseScreens() {
        Activity game = screens.peekLast().get();
        for (ShadowActivity.IntentForResult started; (started = shadowOf(game).getNextStartedActivityForResult()) != null; ) {
            ComponentName component = started.intent.getComponent();
            if (component == null || !component.getPackageName().equals(game.getPackageName())) {
                Bundle extras = started.intent.getExtras();
                System.out.println("The app opened " + started.intent + (extras == null || extras.keySet().isEmpty() ? "" : " with " + extras));
                if (started.requestCode >= 0) {
                    // The permission prompt answers the screen that asked, another app the front one.
                    boolean prompt = PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction());
                    asked = started;
                    asker = screens.peek().get();
                    for (ActivityController<? extends Activity> screen : screens) {
                        ShadowActivity.PermissionsRequest request = shadowOf(screen.get()).getLastRequestedPermission();
                        if (prompt && request != null && request.requestCode == started.requestCode) {
                            asker = screen.get();
                            break;
                        }
                    }
                    System.out.println("It waits for the player: " + (prompt ? "allow or deny." : "pick a file."));
                }
                continue;
            }
            try {
                // An alias (the TikTok app's entry) stands for its target.
                ResolveInfo resolved = game.getPackageManager().resolveActivity(started.intent, 0);
                String name = resolved != null && resolved.activityInfo.targetActivity != null
                        ? resolved.activityInfo.targetActivity : component.getClassName();
                Class<? extends Activity> screen = Class.forName(name).asSubclass(Activity.class);
                screens.push(Robolectric.buildActivity(screen, started.intent).setup());
                starts.push(started);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            System.out.println("Screen " + component.getShortClassName() + " is up; it can be tapped at:" + describe(screens.peek().get().getWindow().getDecorView(), false));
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

    /** The device's part: a dialog that comes up, a toast, and each page that a screen loads or runs. */
    private void showDialogsToastsAndPages() {
        Dialog latest = ShadowDialog.getLatestDialog();
        if (latest != dialog && latest != null && latest.isShowing()) {
            dialog = latest;
            System.out.println("A dialog is up:" + describe(dialog.getWindow().getDecorView(), true));
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (String url : RecordingWebView.loaded) {
            RecordingWebView.loaded.remove(url);
            System.out.println((url.startsWith("javascript:") ? "The page runs " : "The page loads ") + url);
            WebView view = find(screens.peek().get().getWindow().getDecorView(), WebView.class);
            if (url.matches("https?://(127\\.[\\d.]+|localhost)[:/].*")) {
                try {
                    System.out.println("It shows:" + page(url));
                    // The page has loaded: the screen hears of it as from the WebView.
                    if (view != null && url.equals(shadowOf(view).getLastLoadedUrl())) {
                        shadowOf(view).getWebViewClient().onPageFinished(view, url);
                    }
                } catch (Exception e) {
                    System.out.println("It can't be loaded: " + e);
                }
            }
        }
    }

    /** What a page on this machine (a server's stand-in) shows: its title, links and forms. */
    private static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            StringBuilder shown = new StringBuilder();
            Matcher title = Pattern.compile("<title>([^<]*)</title>").matcher(html);
            if (title.find()) {
                shown.append(" title \"").append(title.group(1)).append('"');
            }
            for (Matcher link = LINK.matcher(html); link.find(); ) {
                shown.append(" link ").append(new URL(new URL(url), link.group(1))).append(" \"").append(link.group(2)).append('"');
            }
            for (Matcher form = FORM.matcher(html); form.find(); ) {
                StringBuilder query = new StringBuilder();
                for (Matcher input = INPUT.matcher(form.group(2)); input.find(); ) {
                    Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(input.group(1));
                    Matcher value = Pattern.compile("value=\"([^\"]*)\"").matcher(input.group(1));
                    if (name.find()) {
                        query.append(query.length() == 0 ? "?" : "&").append(name.group(1)).append('=').append(value.find() ? value.group(1) : "");
                    }
                }
                shown.append(" form ").append(new URL(new URL(url), form.group(1))).append(query);
            }
            return shown.length() == 0 ? " no title, links or forms" : shown.toString();
        }
    }

    /**
     * What the player can tap or type into: views with the app's or Android's ids, the text of
     * buttons without one, fields (by id, or hint without one) and a list's rows (the first few);
     * with texts, what the window reads besides, in brackets.
     */
    private static String describe(View view, boolean withTexts) {
        StringBuilder found = new StringBuilder();
        if (!view.isShown()) {
            return "";
        }
        String name = idName(view);
        if (view instanceof EditText) {
            found.append(" field ").append(fieldName((EditText) view));
        } else if (view.isClickable() && (name != null || view instanceof TextView)) {
            found.append(' ').append(name == null ? "" : name);
            if (view instanceof TextView) {
                found.append(name == null ? "\"" : " \"").append(((TextView) view).getText()).append('"');
            }
        } else if (withTexts && view instanceof TextView && ((TextView) view).length() > 0) {
            found.append(" (").append(((TextView) view).getText()).append(')');
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int row = 0; row < Math.min(list.getCount(), 8); row++) {
                found.append(" row \"").append(rowText(list, row)).append('"');
            }
            if (list.getCount() > 8) {
                found.append(" ... (").append(list.getCount()).append(" rows)");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.append(describe(((ViewGroup) view).getChildAt(i), withTexts));
            }
        }
        return found.toString();
    }
}
