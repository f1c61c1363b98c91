package com.galnotra.sdk;

import android.app.Application;

import com.galnotra.sdk.base.observer.UILessSDKObserver;
import com.galnotra.sdk.common.constant.LoginType;

import org.junit.After;
import org.junit.Before;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game's side of the entry tests: LilithSDK started as the game starts it, its settings
 * pointed at the SDK server stand-in, and an observer that writes down what it hears.
 */
public abstract class EntryTestBase extends SdkStandInTest {

    protected LilithSDK lilith;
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
        lilith = LilithSDK.getInstance(LilithSDK.class);
        lilith.init((Application) context);
        sdk.getConfig().setSdkHostUrl(server.startTls());
        sdk.getConfig().setSDKDebug(true);
        lilith.addSDKObserver(observer);
    }

    @After
    public void stopLilith() {
        lilith.removeSDKObserver(observer);
        lilith.unInit();
    }
}
