/*
 * Wraps a server response handler so a maintenance notice in the reply is handled before subclass
 * code sees it. Both onResponse and onFailure first pass the reply data to handleMaintenance. Only
 * when it returns false do they forward to onNormalResponse or onMaintenanceBypassed. Both
 * forwarders are final, so subclasses cannot skip the check. When maintenance is on, the class
 * broadcasts type 16 and shows a blocking dialog on the held activity.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

/**
 * 停服检测，对于任何期望妥善处理停服的服务器请求，可以使用本类派生并覆盖回调
 * {@link MaintenanceChecker#onNormalResponse(int, Map, JSONObject)}和
 * {@link MaintenanceChecker#onMaintenanceBypassed(int, Map, JSONObject)}
 * 对内容进行处理。注意：如果要在{@link MaintenanceChecker#onNormalResponse(int, Map, JSONObject)}
 * 和{@link MaintenanceChecker#onMaintenanceBypassed(int, Map, JSONObject)}回调中做UI操作，必须同步
 * activity为context。因为有可能停服弹窗显示后不给显示
 *
 */
public class MaintenanceChecker extends ResponseHandler {

    /**
     * Held weakly, so a pending request does not keep the activity alive. Once the activity is
     * collected, handleMaintenance returns false and the reply goes to the normal callbacks.
     */
    public WeakReference<Activity> activityRef;

    public MaintenanceChecker(Activity activity) {
        activityRef=new WeakReference<>(activity);
    }

    /**
     * Returns true only when it consumed the reply by showing the dialog. A null activity, null
     * data, a missing or non-object "maint" value, or is_maint other than 1 each return false.
     */
    private boolean handleMaintenance(JSONObject data) {
        Activity activity=activityRef.get();
        if (activity==null||data==null) {
            return false;
        }
        int isMaint = 0;
        String url = null;
        String msg = null;
        String button = null;
        if (data.has("maint")) {
            JSONObject maint = data.optJSONObject("maint");
            if (maint!=null) {
                // Maintenance is on only when is_maint equals 1. Any other value, or a missing key
                // (read as -1), means normal service. Example: {"maint":{"is_maint":1}} shows the
                // dialog.
                isMaint=maint.optInt("is_maint", -1)==1?1:0;
                url = maint.optString("url");
                msg = maint.optString("msg");
                button = maint.optString("button");
            }
        }
        if (isMaint!=0) {
            //停服,发送事件给游戏
            Intent broadcast = new Intent(SdkConstants.SdkPaths.getSdkDataDir(SdkManager.getInstance().getContext()));
            broadcast.putExtra("type", 16);
            activity.sendBroadcast(broadcast);
            //显示停服信息
            BaseDialog dialog = new BaseDialog(activity);
            // The dialog cannot be cancelled and its close button is hidden. The only action
            // offered is the optional link button.
            dialog.setCancelable(false);
            dialog.setCloseButtonVisibility(View.GONE);
            // isAbroad chooses between the abroad and the domestic announcement title strings.
            dialog.setTitleText(CommonWidgetUtils.getStringResource(activity,
                    SdkManager.getInstance().isAbroad(),
                    "lilith_sdk_abroad_title_announcement",
                    "lilith_sdk_domestic_title_announcement"));
            dialog.setMessageText(msg);
            // The link button appears only when both url and button text are non-empty. Otherwise
            // the dialog has no buttons at all, because the second button is always hidden.
            if (!TextUtils.isEmpty(url)&&!TextUtils.isEmpty(button)) {
                final Uri uri = Uri.parse(url);
                // The button opens the given url in a viewer.
                dialog.setFirstButtonVisibility(View.VISIBLE);
                dialog.setFirstButton(button, new BaseDialog.ButtonClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog, int which) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(uri);
                        activity.startActivity(i);
                    }
                });
            } else {
                dialog.setFirstButtonVisibility(View.GONE);
            }
            dialog.setSecondButtonVisibility(View.GONE);
            dialog.show();
            return true;
        }
        return false;
    }

    @Override
    public final void onResponse(int errorCode, Map<String, String> params, JSONObject data) {
        // A reply consumed by the maintenance dialog never reaches the subclass callbacks.
        if (!handleMaintenance(data)) {
            onNormalResponse(errorCode, params, data);
        }
    }

    @Override
    public final void onFailure(int errorCode, Map<String, String> params, JSONObject data) {
        if (!handleMaintenance(data)) {
            onMaintenanceBypassed(errorCode, params, data);
        }
    }

    /**
     * 注意：如果要做UI操作，必须使用activity为context。因为有可能停服弹窗显示后不给显示
     */
    public void onNormalResponse(int errorCode, Map<String, String> params, JSONObject data) {
        // 默认实现没有具体行为
    }


    /**
     * 注意：如果要做UI操作，必须使用activity为context。因为有可能停服弹窗显示后不给显示
     */
    public void onMaintenanceBypassed(int errorCode, Map<String, String> params, JSONObject data) {
        // 默认实现没有具体行为
    }
}
