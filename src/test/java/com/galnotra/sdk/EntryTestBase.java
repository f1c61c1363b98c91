package com.galnotra.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.galnotra.sdk.base.observer.UILessSDKObserver;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.special.uiless.LilithUILess;

import org.junit.After;
import org.junit.Before;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game's side of the entry tests: LilithSDK started as the game starts it, its settings
 * pointed at the SDK server stand-in, and an observer that writes down what it hears.
 */
public abstract class EntryTestBase extends SdkStandInTest {

    protected LilithUILess lilith;
    protected final List<String> heard = new CopyOnWriteArrayList<>();

    protected final UILessSDKObserver observer = new UILessSDKObserver() {
        @Override
        public void onLoginFinish(long uid, String token, LoginType loginType) {
            heard.add("login " + uid + " " + token + " " + loginType);
        }

        @Override
        public void onLoginFailed(LoginType loginType, int errorCode) {
            heard.add("login failed " + loginType + " " + errorCode);
        }

        @Override
        public void onSwitchAccountFinish(long uid, String token, LoginType loginType) {
            heard.add("switch " + uid + " " + token + " " + loginType);
        }

        @Override
        public void onSwitchAccountFailed(LoginType loginType, int errorCode) {
            heard.add("switch failed " + loginType + " " + errorCode);
        }

        @Override
        public void onBindFinish(boolean success, long uid, String token, LoginType loginType) {
            heard.add("bind " + success + " " + uid + " " + token + " " + loginType);
        }
    };

    @Before
    public void startLilith() throws Exception {
        // The device's id, which a guest account is made for.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        lilith = LilithSDK.getInstance(LilithUILess.class);
        lilith.init((Application) context);
        sdk.getConfig().setSdkHostUrl(server.startTls());
        sdk.getConfig().setSDKDebug(true);
        lilith.addSDKObserver(observer);
    }

    /** The next activity the SDK starts of the given class, once it has. */
    protected Intent awaitStarted(Class<? extends Activity> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent next; (next = shadowOf((Application) context).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    @After
    public void stopLilith() {
        lilith.removeSDKObserver(observer);
        lilith.unInit();
        // The instance outlives the test: the settings it was given go back to unset.
        lilith.setLocale(null);
        lilith.setOrientation(-1);
    }
}
