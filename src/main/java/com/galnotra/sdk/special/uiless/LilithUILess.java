/*
 * Turns each SDK entry point into a launch of one of the UI-less activities, using Intent extras
 * such as ACTION_TYPE, loginInterface, email, code and login_type to tell the target screen which
 * flow to run. The methods keep no state of their own and return right after startActivity, so any
 * outcome is reported later by the launched screen, not by these methods. Most of them return
 * without effect when given a null Activity.
 */
package com.galnotra.sdk.special.uiless;

import android.app.Activity;
import android.content.Intent;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.jni.JniBridge;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.special.uiless.jni.UILessJniBridge;

/**
 * UILess方式的LilithSDK实现
 */
public class LilithUILess extends LilithSDK {

    public static final String TAG = "LilithUILess";

    @Override
    public void initJniBridge() {
        // Registers UILessJniBridge with JniBridge through setInstance for this SDK flavour.
        JniBridge.setInstance(new UILessJniBridge());
    }

    public void switchOrLinkAccount(Activity context) {
        if (context == null) {
            return;
        }
        // No ACTION_TYPE extra is added here, so the login screen runs with whatever it uses when
        // that extra is absent; startSwitchAccount and startBindAccount pass 3 and 2 instead.
        Intent intent = new Intent(context, UILessLoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void startSwitchAccount(Activity context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, UILessLoginActivity.class);
        intent.putExtra("ACTION_TYPE", 3);
        context.startActivity(intent);
    }

    @Override
    public void startBindAccount(Activity context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, UILessLoginActivity.class);
        // ACTION_TYPE 2 is the bind value; bindLogin sends this same intent.
        intent.putExtra("ACTION_TYPE", 2);
        context.startActivity(intent);
    }

    @Override
    public void startBindEmail(Activity context, String email, String code) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, SendEmailCodeActivity.class);
        // SendEmailCodeActivity reads ACTION_TYPE 2 as a bind. Before it calls the bind handler,
        // it rejects an email without an '@', an account already bound with TYPE_LILITH_LOGIN and
        // an empty code, each with its own error broadcast.
        intent.putExtra("ACTION_TYPE", 2);
        intent.putExtra("code", code);
        intent.putExtra("email", email);
        context.startActivity(intent);
    }

    @Override
    public void startLogin(Activity context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, UILessAutoLoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void startCodeTest(Activity context, String message) {
        Intent intent = new Intent(context, UILessAutoLoginActivity.class);
        // Same screen as startLogin, but with loginInterface fixed at 2 and the message passed
        // along.
        intent.putExtra("loginInterface", 2);
        intent.putExtra("message", message);
        context.startActivity(intent);
    }

    @Override
    public void startLogin(Activity context, int loginInterface) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, UILessAutoLoginActivity.class);
        intent.putExtra("loginInterface", loginInterface);
        context.startActivity(intent);
    }

    @Override
    public void startSendEmailCode(Activity activity, String email) {
        Intent intent = new Intent(activity, SendEmailCodeActivity.class);
        // ACTION_TYPE 7 makes SendEmailCodeActivity request a code for this address instead of
        // binding it.
        intent.putExtra("ACTION_TYPE", 7);
        intent.putExtra("email", email);
        activity.startActivity(intent);
    }

    @Override
    public void startBindEmailUseSDK(Activity context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, UILessForgetPassActivity.class);
        // These fixed extras configure UILessForgetPassActivity; their meaning is defined by that
        // screen.
        intent.putExtra("ACTION_TYPE", 2);
        intent.putExtra("type", 0);
        intent.putExtra("FROM_TYPE", 3);
        intent.putExtra("has_pass", false);
        intent.putExtra("atter_tag", 5);
        context.startActivity(intent);
    }


    @Override
    public void bindLogin(Activity context, LoginType type) {
        if (context == null || type == null) {
            return;
        }
        // type only gates the call; it is not put into the intent, so the launch matches
        // startBindAccount.
        Intent intent = new Intent(context, UILessLoginActivity.class);
        intent.putExtra("ACTION_TYPE", 2);
        context.startActivity(intent);
    }

    /** The phone check (a request from outside the SDK) opens the UI-less phone form. */
    @Override
    public void startPhoneVerify(Activity context) {
        if (context == null) {
            return;
        }
        context.startActivity(new Intent(context, UILessPhoneVerifyActivity.class));
    }

    @Override
    public void startSwitchAccount(Activity context, LoginType type) {
        // The switch flow (ACTION_TYPE 3) signs in the given way at once.
        if (context == null || type == null) {
            return;
        }
        Intent intent = new Intent(context, UILessLoginActivity.class);
        intent.putExtra("ACTION_TYPE", 3);
        // The LoginType is carried as a Serializable extra, which enum constants support.
        intent.putExtra("login_type", type);
        context.startActivity(intent);
    }

}
