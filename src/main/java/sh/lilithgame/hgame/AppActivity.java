package sh.lilithgame.hgame;

import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.fmod.FMOD;

import sdk.ICrashReporter;
import sdk.SDKManager;

import sh.lilith.lilithchat.open.LilithChat;
import sh.lilith.lilithforum.LilithForum;
import sh.lilith.lilithpsp.LilithPSP;
import sh.lilithgame.hgame.platform.Platform;
import sh.lilithgame.hgame.tools.AutoR;
import sh.lilithgame.hgame.tools.HgameInterface;

public class AppActivity extends Cocos2dxActivity implements LilithChat.LilithChatNativeEventListener, HgameInterface {
    private AlertDialog dialog;

    static {
        // A failure is only printed, so the class still loads. FMOD.init later runs regardless.
        try {
            System.loadLibrary("fmod"); //加载libfmod.so动态库
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("AppActivity", "onCreate");
        // The flag is cleared first so the reload happens once. All the setup below is skipped on
        // that pass.
        if (mNeedRestart) {
            mNeedRestart = false;
            Platform.getInstance().releadGame();
            return;
        }
        AutoR.init(this.getApplicationContext());
        // The theme has to be applied before super.onCreate creates the window content.
        setTheme(AutoR.getResId("style", "AppTheme"));
        super.setEnableVirtualButton(false);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // On API 17 and below, lilithforum is loaded explicitly here before the SDKs start.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                System.loadLibrary("lilithforum");
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        FMOD.init(this);
        Platform.getInstance().initActivity(this);

        String currentPath = Platform.getInstance().getAbsolutePath(this);
        // The saved state and onFrontCreate must come before super.onCreate. Cocos2dxHelper then
        // uses the path resolved before it.
        Platform.savedInstanceState = savedInstanceState;

        Platform.getInstance().onFrontCreate();
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this, currentPath);
        NotchScreenHandler.initNotchScreenParam(getContext(), this.getWindow());
        Platform.getInstance().initSDKConfig(savedInstanceState, this);
    }

    @Override
    public void gotoInit(Bundle savedInstanceState, boolean initSdk){
        Log.d("AppActivity", "gotoInit");
        ICrashReporter.init();
        Platform.getInstance().onCreate(savedInstanceState);
        // On low-system devices LilithChat is never initialised. Each lifecycle forward below
        // checks the same condition, so it is never called uninitialised.
        if (!JavaInterface.isLowSystem()) {
            LilithChat.init(this);//初始化，在onCreate是调用
            LilithChat.onCreate(savedInstanceState);
            LilithChat.preInit(this, 1);
            LilithChat.setLilithChatNativeEventListener(this);
        }
        // The notch setup is repeated only if the first pass in onCreate found no notch.
        if (!NotchScreenHandler.isSystemNotchAreaShowing && !NotchScreenHandler.isNotchScreen) {
            NotchScreenHandler.initNotchScreenParam(getContext(), this.getWindow());
        }

        SDKManager.init(getContext());
        LilithForum.init(this);
        LilithPSP.init(this, initSdk);
    }

    @Override
    public void sdkonCreate(Bundle savedInstanceState) {
        List<String> privacyPlatformNames = new ArrayList<>();
        privacyPlatformNames.add("lilith_official");
        privacyPlatformNames.add("lilith_yingyongbao");
        privacyPlatformNames.add("yingyongbao");
        privacyPlatformNames.add("huawei1");
        privacyPlatformNames.add("oppo");
        privacyPlatformNames.add("vivo");
        privacyPlatformNames.add("bilibili");
        privacyPlatformNames.add("xiaomi");
        privacyPlatformNames.add("uc");
        privacyPlatformNames.add("huaweioversea");
        // Listed platforms show the privacy dialog before any SDK init. A null or unlisted name
        // returns -1 and initialises immediately with initSdk true.
        int matchIndex = privacyPlatformNames.indexOf(Platform.mPlatformName);
        Log.d("AppActivity", "Platform.mPlatformName:" + Platform.mPlatformName + ", matchIndex:" + matchIndex);
        if (matchIndex > -1) {
            Platform.getInstance().showPrivacy(savedInstanceState, this, this);
        } else {
            Log.d("AppActivity", "Platform.mPlatformName1111:" + Platform.mPlatformName);
            Platform.getInstance().lilithSDKInit();
            gotoInit(savedInstanceState, true);
            List<String> oncreatePlatformNames = new ArrayList<>();
            oncreatePlatformNames.add("yingyongbao");
            oncreatePlatformNames.add("huawei1");
            oncreatePlatformNames.add("oppo");
            oncreatePlatformNames.add("vivo");
            oncreatePlatformNames.add("bilibili");
            oncreatePlatformNames.add("xiaomi");
            oncreatePlatformNames.add("uc");
            // reportOnCreate runs only for platform names absent from this second list.
            int matchOnCreateIndex = oncreatePlatformNames.indexOf(Platform.mPlatformName);
            if (matchOnCreateIndex <= -1) {
                Platform.getInstance().reportOnCreate();
            }
        }
    }

    /**
     * Runs on every onResume, so the dialog can appear again after each resume. Exceptions are
     * swallowed.
     */
    public void checkAndroidTV(){
        try {
            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
                android.util.Log.d("AppActivity", "Running on a TV Device");
                showDeviceUnSupportDialog();
            } else {
                android.util.Log.d("AppActivity", "Running on a non-TV Device");
            }
        }catch (Exception e) {

        }
    }

    public void showDeviceUnSupportDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error");
        builder.setMessage("Device not support");
        builder.setCancelable(false);
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses the dialog, then exits the game. The unsupported device is never
                // allowed to continue.
                AppActivity.this.dialog.dismiss();
                Platform.getInstance().exitGame();
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        Log.d("AppActivity", "onDestroy");
        // FMOD is closed before the activity is torn down. The game reload runs last.
        FMOD.close();
        super.onDestroy();
        Platform.getInstance().onDestroy();
        if (!JavaInterface.isLowSystem()) {
            LilithChat.onDestroy();//销毁聊天室
        }
        Platform.getInstance().releadGame();
    }

    @Override
    protected void onResume() {
        Log.d("AppActivity", "onResume");
        super.onResume();
        Platform.getInstance().onResume();
        if (!JavaInterface.isLowSystem()) {
            LilithChat.onResume();
        }
        checkAndroidTV();
    }

    @Override
    protected void onPause() {
        Log.d("AppActivity", "onPause");
        super.onPause();
        Platform.getInstance().onPause();
        if (!JavaInterface.isLowSystem()) {
            LilithChat.onPause();//暂停聊天室
        }
    }

    @Override
    protected void onStart() {
        Log.d("AppActivity", "onStart");
        super.onStart();
        Platform.getInstance().onStart();
        if (!JavaInterface.isLowSystem()) {
            LilithChat.onStart();
        }
    }

    @Override
    protected void onStop() {
        Log.d("AppActivity", "onStop");
        super.onStop();
        Platform.getInstance().onStop();
        if (!JavaInterface.isLowSystem()) {
            LilithChat.onStop();
        }
    }

    @Override
    protected void onRestart() {
        Log.d("AppActivity", "onRestart");
        super.onRestart();
        Platform.getInstance().onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Platform.getInstance().onNewIntent(intent);
        if (!JavaInterface.isLowSystem()) {
            LilithChat.onNewIntent(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Platform.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!JavaInterface.isLowSystem()) {
            LilithChat.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        if (!JavaInterface.isLowSystem()) {
            LilithChat.attachBaseContext(newBase);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!JavaInterface.isLowSystem()) {
            LilithChat.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onBackPressed() {
        Log.d("AppActivity", "onBackPressed");
        // With chat active, back goes to LilithChat and the activity is not finished. Focus
        // returns to the GL view so key input reaches the game again.
        if (!JavaInterface.isLowSystem()) {
            Log.d("LilithChat", "onBackPressed");
            LilithChat.onBackPressed();
            if (!getGLSurfaceView().hasFocus()) {
                getGLSurfaceView().requestFocus();
            }
        } else {
            Log.d("AppActivity", "super onBackPressed");
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        Log.d("AppActivity", "dispatchKeyEvent keyCode:" + keyCode);
        // Back ACTION_DOWN is handled here before normal dispatch, and the event is still passed
        // on afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onBackPressed();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Platform.getInstance().onActivityResult(requestCode, resultCode, data);
        if (!JavaInterface.isLowSystem()) {
            LilithChat.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d("AppActivity", "onKeyUp keyCode:" + keyCode);
        // Back is consumed here; dispatchKeyEvent has already handled it on key down. Other keys
        // go to Platform, then to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d("AppActivity", "onBackPressed keyCode:" + keyCode);
            return true;
        } else {
            Platform.getInstance().onKeyUp(keyCode, event);
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("AppActivity", "onKeyDown keyCode:" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            Log.d("AppActivity", "KEYCODE_VOLUME_DOWN keyCode:" + keyCode);
            JavaInterface.nativeMsgCallback("volume_change", "down");
            // Returning false leaves the key unconsumed, so the system's own volume handling still
            // runs after native code is told.
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            Log.d("AppActivity", "KEYCODE_VOLUME_UP keyCode:" + keyCode);
            JavaInterface.nativeMsgCallback("volume_change", "up");
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onDefaultBackEventShouldBeHandled() {
        //Included for LilithChat
    }
}
