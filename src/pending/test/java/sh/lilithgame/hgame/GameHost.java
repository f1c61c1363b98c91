package sh.lilithgame.hgame;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.galnotra.sdk.SdkManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import standin.SdkServer;

/**
 * The start (README: mvn -q test-compile exec:java@start). Android's part is Robolectric's: the
 * Application from the manifest, then AppActivity through create, start and resume, with the SDK
 * server stand-in on loopback and the SDK's host setting pointed at it. This class plays the game
 * engine's part and no more: each typed line goes to the Java side as the game sends it, and what
 * the Java side tells the game (msgCallback, NativeGame) is printed.
 *
 *   callApp {"msg":"getPlatformName"}    IJavaInterface.invoke(action, JSON)
 *   1                                     IJavaInterface.sendMessage(code)
 *   2 gem_100 order-7                     IJavaInterface.sendMessage(code, args...): up to four
 *                                         arguments split at spaces, the last one taking the rest
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeGame.class, instrumentedPackages = "sh.lilithgame.hgame.IJavaInterface")
public class GameHost {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(GameHost.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        SdkServer sdkServer = new SdkServer();
        HttpsURLConnection.setDefaultSSLSocketFactory(SdkServer.clientSocketFactory());
        SdkManager.getInstance().getConfig().setSdkHostUrl(sdkServer.startTls());

        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        System.out.println("The game's screen is up. Type callApp {\"msg\":...} or a message code with its arguments.");
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.put(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add("\u0004");
        });
        reader.setDaemon(true);
        reader.start();
        int settle = 0;
        while (true) {
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (RuntimeException e) {
                System.out.println("The app crashed: " + e);
                break;
            }
            for (String told : NativeGame.take()) {
                System.out.println("msgCallback " + told);
            }
            if (ShadowProcess.wasKilled(Process.myPid()) || controller.get().isFinishing()) {
                break;
            }
            if (settle > 0) {
                // What a line starts (a thread, a request) gets half a second to answer first.
                settle--;
                Thread.sleep(50);
                continue;
            }
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line == null || line.trim().isEmpty()) {
                continue;
            }
            if (line.equals("\u0004")) {
                break;
            }
            play(line.trim());
            settle = 10;
        }
        Intent again = shadowOf(controller.get()).getNextStartedActivity();
        if (ShadowProcess.wasKilled(Process.myPid())) {
            System.out.println("The app ended its process" + (again == null ? "." : " and asked to start again: " + again));
        } else {
            controller.pause().stop().destroy();
            for (String told : NativeGame.take()) {
                System.out.println("msgCallback " + told);
            }
            System.out.println("The game's screen has closed.");
        }
        sdkServer.stop();
    }

    private static void play(String line) {
        String[] parts = line.split(" ", 2);
        try {
            if (!parts[0].matches("\\d+")) {
                String json = parts.length > 1 ? parts[1] : "{}";
                System.out.println("invoke -> \"" + IJavaInterface.invoke(parts[0], json) + "\"");
                return;
            }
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
        } catch (RuntimeException e) {
            System.out.println("the Java side threw: " + e);
        }
    }
}
