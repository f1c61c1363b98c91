/*
 * Sends the SDK's own tracking logs (login, download, version, init, payment and trace events)
 * through AliLogTrackInteriorManager. initWithContext starts the logger with values read from the
 * SDK config and sets flags that gate later reports. Most methods return at once unless
 * sdkTraceLogReport is true, and debug trace logs need debugEnabled. Events before login use
 * uploadLoginBeforeInteriorLog, while end_login and payment events use uploadLoginAfterInteriorLog
 * with a user id, role id and server id taken from the account component. release shuts the logger
 * down.
 */
package com.galnotra.sdk.base.report.ali;

import android.content.Context;
import android.text.TextUtils;

import com.galnotra.sdk.AccountComponent;
import com.galnotra.sdk.FeatureSwitch;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.ManagerCenter;
import com.galnotra.sdk.Reporter;
import com.galnotra.sdk.SdkInfoType;
import com.galnotra.sdk.SdkManager;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.logalihelper.AliLogApplication;
import com.galnotra.sdk.logalihelper.AliLogTrackInteriorManager;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;

import java.util.HashMap;

/**
 * 内部埋点上报：登录、下载、取得版本号、初始化、支付及追踪日志
 */
public class AliTrackInteriorReporter extends Reporter {

    /**
     * These are filled by refreshReportContext, and role and server also by reportEndLogin. A
     * field keeps its last value when no user or role is found.
     */
    public String reportUserId = "";
    public String roleId = "";
    public String serverId = "";
    /**
     * Set once in initWithContext. It stays false if initWithContext never runs or fails before
     * reading it, and while false the login, download, version, init, payment and info trace
     * reports are skipped.
     */
    public boolean sdkTraceLogReport = false;
    /**
     * Gates only type-2 (debug) trace logs.
     */
    public boolean debugEnabled = false;
    public boolean parkWayEnv = false;

    @Override
    public void prepare() {
    }

    @Override
    public void initWithContext(Context context) {
        try {
            // The config's channel id is read twice and passed both as channelId and as
            // logChannelId. An exception anywhere here is printed and skips loggerSDKInit. Flags
            // assigned before the failing line keep their new values.
            String pID = SdkManager.getInstance().getConfig().getGameId();
            String channelId = SdkManager.getInstance().getConfig().getChannelId();
            String plantFormCode = SdkManager.getInstance().getConfig().getPackName();
            String language = AppUtils.getAppLocale(SdkManager.getInstance().getContext()).getLanguage();
            String sdkVersion = AppUtils.getSDKVersionName(LilithSDK.getInstance().getApplication());
            parkWayEnv = SdkManager.getInstance().getConfig().isParkWayEnvState();
            sdkTraceLogReport = SdkManager.getInstance().getConfig().isSDKTraceLogReport();
            debugEnabled = FeatureSwitch.getInstance().isEnabled(SdkInfoType.TYPE_DEBUG);
            String environment = SdkManager.getInstance().getEnvId();
            String productCode = SdkManager.getInstance().getConfig().getAppId();
            String sdkHostUrl = SdkManager.getInstance().getConfig().getSdkHostUrl();
            String logChannelId = SdkManager.getInstance().getConfig().getChannelId();

            AliLogApplication.getInstance().loggerSDKInit(LilithSDK.getInstance().getApplication(), sdkHostUrl, environment, productCode, channelId, pID, language, sdkVersion, logChannelId, plantFormCode, parkWayEnv);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void init() {
    }

    @Override
    public void release() {
        // Pairs with loggerSDKInit in initWithContext.
        AliLogApplication.getInstance().loggerUnInit();
    }

    /**
     * Maps both null and "" to "", so the map value built from it is never null.
     */
    private String emptyIfNull(String value) {
        if(TextUtils.isEmpty(value)) {
            return "";
        }
        return value;
    }

    @Override
    public void reportBeginLogin(int loginType, String loginId) {
        if (sdkTraceLogReport != true) {
            return;
        }
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("login_type", String.valueOf(loginType));
            map.put("login_id", emptyIfNull(loginId));
            // This three-argument upload carries no user, role or server id, unlike the
            // after-login upload.
            AliLogTrackInteriorManager.getInstance().uploadLoginBeforeInteriorLog("begin_login", "login", map);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Feeds the payment reports. The open id is used first, otherwise "<appId>-<appUid>", so appId
     * "1001" and appUid 42 give "1001-42". Nothing changes when the account component or appId is
     * missing, and exceptions are printed, not thrown.
     */
    private void refreshReportContext() {
        try {
            String productCode = SdkManager.getInstance().getConfig().getAppId();
            AccountComponent accountComponent = (AccountComponent) SdkManager.getInstance().getComponent(ManagerCenter.COMPONENT_USER);
            if (accountComponent == null) {
                return;
            }
            if (TextUtils.isEmpty(productCode)) {
                return;
            }
            RoleInfo roleInfo = accountComponent.getRoleInfo();
            User user = accountComponent.getUser();
            if (user != null) {
                reportUserId = user.userInfo.getOpen_id();
                if (TextUtils.isEmpty(reportUserId)) {
                    reportUserId = productCode + "-" + user.getAppUid();
                }
            }
            if (roleInfo != null) {
                roleId = roleInfo.getRoleId();
                serverId = String.valueOf(roleInfo.getServerIdForReport());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportDownload(String fileName, int fileSize, String startTime, String endTime, boolean result) {
        if (sdkTraceLogReport != true) {
            return;
        }
        // A null start time becomes the text "null". end_time is added only when result is true,
        // and result is sent as "true" or "false". There is no try here, so an upload exception
        // reaches the caller.
        HashMap<String, String> map = new HashMap<>();
        map.put("file_name", fileName);
        map.put("file_size", String.valueOf(fileSize));
        map.put("start_time", String.valueOf(startTime));
        if (result) {
            if (endTime == null) {
                endTime = "";
            }
            map.put("end_time", endTime);
        }
        map.put("result", String.valueOf(result));
        AliLogTrackInteriorManager.getInstance().uploadLoginBeforeInteriorLog("download", "download", map);
    }

    @Override
    public void reportEndLogin(int loginType, String loginId, String userId, boolean firstLogin) {
        if (sdkTraceLogReport != true) {
            return;
        }
        // Unlike reportBeginLogin, login_id may be null here.
        HashMap<String, String> map = new HashMap<>();
        // login_type is sent as decimal text, so 3 becomes "3", and first_login is sent as "true"
        // or "false".
        map.put("login_type", String.valueOf(loginType));
        map.put("login_id", loginId);
        map.put("first_login", String.valueOf(firstLogin));
        try {
            // When there is no role info, role_info is left out of the map and the roleId and
            // serverId cached by earlier calls are sent. An exception in this lookup is printed,
            // and the upload below still runs with whatever was gathered.
            AccountComponent accountComponent = (AccountComponent) SdkManager.getInstance().getComponent(ManagerCenter.COMPONENT_USER);
            if (accountComponent != null) {
                RoleInfo roleInfo = accountComponent.getRoleInfo();
                if (roleInfo != null) {
                    map.put("role_info", roleInfo.toString());
                    roleId = roleInfo.getRoleId();
                    serverId = String.valueOf(roleInfo.getServerIdForReport());
                }
                String productCode = SdkManager.getInstance().getConfig().getAppId();
                User user = accountComponent.getUser();
                if (user != null) {
                    // When a user exists, the incoming userId is replaced by "<appId>-<appUid>",
                    // and that is what gets uploaded as the user id. App token and uid are stored
                    // in the parameter center for later logs.
                    userId = productCode + "-" + user.getAppUid();
                    AliLogerLocalParmsCenter.getInstance().setAppToken(user.getAppToken());
                    AliLogerLocalParmsCenter.getInstance().setAppUid(String.valueOf(user.getAppUid()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This call is outside the try, so an upload exception reaches the caller.
        AliLogTrackInteriorManager.getInstance().uploadLoginAfterInteriorLog("end_login", "login", userId, roleId, serverId, map);
    }

    @Override
    public void reportGetVersion() {
        if (sdkTraceLogReport != true) {
            return;
        }
        try {
            // This call and the one in reportInit use a two-argument form with an empty detail and
            // no map.
            AliLogTrackInteriorManager.getInstance().uploadLoginBeforeInteriorLog("get_version", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportInit() {
        if (sdkTraceLogReport != true) {
            return;
        }
        try {
            AliLogTrackInteriorManager.getInstance().uploadLoginBeforeInteriorLog("init", "");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportPayFailed() {
        if (sdkTraceLogReport != true) {
            return;
        }
        try {
            refreshReportContext();
            // The payload is empty, so only the event name, the category and the refreshed ids are
            // sent.
            AliLogTrackInteriorManager.getInstance().uploadLoginAfterInteriorLog("purchase_fail", "pay", reportUserId, roleId, serverId, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportPaySuccess() {
        if (sdkTraceLogReport != true) {
            return;
        }
        try {
            refreshReportContext();
            AliLogTrackInteriorManager.getInstance().uploadLoginAfterInteriorLog("purchase_success", "pay", reportUserId, roleId, serverId, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportPrePay() {
        if (sdkTraceLogReport != true) {
            return;
        }
        // There is no try here, unlike the other payment reports. refreshReportContext catches its
        // own errors, but an exception from the upload reaches the caller.
        refreshReportContext();
        AliLogTrackInteriorManager.getInstance().uploadLoginAfterInteriorLog("pre_purchase", "pay", reportUserId, roleId, serverId, "");
    }

    @Override
    public void reportTraceLog(String eventName, String eventDetail, int eventType, String payload) {
        // 0 信息 1 错误 2 调试
        try {
            // Type 1 (error) is sent whatever the flags are. Type 0 needs sdkTraceLogReport and
            // type 2 needs debugEnabled. Any other eventType matches no case, so nothing is sent.
            switch (eventType) {
                case 0:
                    if (sdkTraceLogReport != true) {
                        return;
                    }
                    AliLogTrackInteriorManager.getInstance().uploadLoginBeforeInteriorLog(eventName, eventDetail, payload);
                    break;
                case 1:
                    AliLogTrackInteriorManager.getInstance().uploadErrorlog(eventName, eventDetail, payload);
                    break;
                case 2:
                    if (debugEnabled != true) {
                        return;
                    }

                    AliLogTrackInteriorManager.getInstance().uploadDebuglog(eventName, eventDetail, payload);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
