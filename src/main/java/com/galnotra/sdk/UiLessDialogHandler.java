/*
 * Component that shows follow-up dialogs for SDK activities. The "showDialog" command takes an
 * activity and an int code, and only code 26 does anything. That code posts a guest-timeout dialog
 * to the main thread and reports a page_heartbeat trace. The dialog's buttons start the UI-less
 * login or real-name activity by class name, using the SDK's stored activity reference rather than
 * the activity passed in.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.galnotra.sdk.common.callback.DialogCallback;

/**
 * 管理SDK内部Activity执行后的对话框显示
 *
 */
public class UiLessDialogHandler extends Component {
    public static final String UILESS_REAL_NAME_ACTIVITY = "com.galnotra.sdk.special.uiless.UILessRealNameActivity";
    public static final String UILESS_LOGIN_ACTIVITY = "com.galnotra.sdk.special.uiless.UILessLoginActivity";
    public AlertDialog pendingDialog = null;
    public AlertDialog guestDialog = null;

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public Object invoke(String command, Object... args) {
        if ("showDialog".equals(command)) {
            try {
                // args[0] is the activity and args[1] the code. A wrong type or a missing second
                // argument throws, the exception is printed, and the command falls through to the
                // base invoke.
                if (args.length > 0) {
                    showDialogForCode((Activity) args[0], (int) args[1]);
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.invoke(command, args);
    }

    /**
     * 游客超时时展示切换账号或实名的对话框
     */
    public void showDialogForCode(Activity activity, int code) {
        if (code == 26) {
            showGuestTimeoutDialog(activity);
        }
    }

    /**
     * 游客超时时，提示切换账号或前往实名
     */
    private void showGuestTimeoutDialog(final Activity activity) {
        // Dialogs are built on the main looper, whichever thread calls this. The trace report
        // below runs at once on the caller's thread, even when the dialog is then skipped.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    // Only one guest dialog is kept, so a repeat request while it is showing is
                    // dropped.
                    if (guestDialog != null && guestDialog.isShowing()) {
                        return;
                    }
                    guestDialog = CommonWidgetUtils.showConfirmDialog(activity,
                            activity.getString(R.string.lilith_sdk_new_switch_account_vi),
                            activity.getString(R.string.lilith_sdk_new_real_name_go),
                            activity.getString(R.string.lilith_sdk_new_real_name_goRN),
                            new DialogCallback() {
                                @Override
                                public void agree() {
                                    launchActivity(UILESS_LOGIN_ACTIVITY);
                                }

                                @Override
                                public void cancel() {
                                    launchActivity(UILESS_REAL_NAME_ACTIVITY);
                                }
                            });
                }
            }
        });
        LilithSDK.getInstance().reportTraceLog("page_heartbeat",
                "type=GuestTimeout");
    }

    private void launchActivity(String activityClassName) {
        Class clazz = null;
        try {
            // The class is loaded by name. If it cannot be found, the exception is printed and
            // nothing is started.
            clazz = Class.forName(activityClassName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        if (clazz != null) {
            // The intent is built and started from the SDK's stored activity reference, not from
            // the activity that showed the dialog.
            Intent intent = new Intent(LilithSDK.getInstance().getActivityReference().get(), clazz);
            if (UILESS_LOGIN_ACTIVITY.equals(activityClassName)) {
                // The login activity gets ACTION_TYPE 3, and the real-name activity gets no extra.
                intent.putExtra("ACTION_TYPE", 3);
            }
            LilithSDK.getInstance().getActivityReference().get().startActivity(intent);
        }
    }
}
