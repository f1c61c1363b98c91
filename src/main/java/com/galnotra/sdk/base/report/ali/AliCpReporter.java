/*
 * Builds the user, role and server context for game-side (CP) reports and forwards events to
 * AliLogerCPManager. Each report method first calls refreshReportContext, which copies the current
 * user id, role id and server id from the account component into three fields, then sends those
 * fields with the event. The JSON overload sends a raw log, the map overload sends up to five
 * event values, and role info is sent as one string value. Exceptions are caught inside the class,
 * so callers never see them.
 */
package com.galnotra.sdk.base.report.ali;

import android.text.TextUtils;

import com.galnotra.sdk.AccountComponent;
import com.galnotra.sdk.ManagerCenter;
import com.galnotra.sdk.Reporter;
import com.galnotra.sdk.SdkManager;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.logalihelper.AliLogerCPManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 为游戏的埋点系统 提供CP上报功能
 */
public class AliCpReporter extends Reporter {

    /**
     * These fields keep their values between calls. refreshReportContext overwrites them only when
     * a user or role is found, so without one the last values, initially empty, are sent.
     */
    public String reportUserId = "";
    public String roleId = "";
    public String serverId = "";

    public AccountComponent accountComponent = null;

    @Override
    public void init() {

    }

    /**
     * The open id is preferred. When it is empty, the id becomes "<appId>-<appUid>", so appId
     * "1001" and appUid 42 give "1001-42". Nothing is updated when the account component or appId
     * is missing, and any exception is dropped without a trace.
     */
    private void refreshReportContext() {
        try {
            String productCode = SdkManager.getInstance().getConfig().getAppId();
            accountComponent = (AccountComponent) SdkManager.getInstance().getComponent(ManagerCenter.COMPONENT_USER);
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
        }
    }


    @Override
    public void report(String eventName, String logInfoJson) {
        if (TextUtils.isEmpty(eventName) || TextUtils.isEmpty(logInfoJson)) {
            LLog.e("AliCpReporter", "eventName or logInfoJson is null");
            return;
        }
        try {
            refreshReportContext();
            AliLogerCPManager.getInstance().cpReportLog(eventName, reportUserId, roleId, serverId, logInfoJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报事件，取 event_value1 ~ event_value5 作为事件值
     */
    @Override
    public void report(String eventName, String eventValue, Map<String, String> params) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        try {
            // Values are taken in key order 1 to 5 and absent keys are skipped. For example, only
            // event_value1 and event_value3 give a two-item list with the third value at index 1.
            // A key that is present with a null value adds null. Only params is read here.
            List<String> valueList = new ArrayList<>();
            if (params != null) {
                if (params.containsKey("event_value1")) {
                    valueList.add(params.get("event_value1"));
                }
                if (params.containsKey("event_value2")) {
                    valueList.add(params.get("event_value2"));
                }
                if (params.containsKey("event_value3")) {
                    valueList.add(params.get("event_value3"));
                }
                if (params.containsKey("event_value4")) {
                    valueList.add(params.get("event_value4"));
                }
                if (params.containsKey("event_value5")) {
                    valueList.add(params.get("event_value5"));
                }
            }
            refreshReportContext();
            AliLogerCPManager.getInstance().cpReportEvents(eventName, reportUserId, roleId, serverId, valueList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 日志通道上报用户注册信息
     */
    @Override
    public void reportRegister() {
        try {
            User userProfile = ((AccountComponent) SdkManager.getInstance().getComponent(ManagerCenter.COMPONENT_USER)).getUser();
            // The map from buildEventValueMap is read by the overload above, which keeps only
            // event_value1 to event_value5. A missing account component or user makes this throw,
            // and the catch drops the report.
            report("NewReg" , "" , buildEventValueMap(new String[]{String.valueOf(userProfile.getAppUid())}));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 日志通道上报用户详细信息
     */
    @Override
    public void reportWithRoleInfo(RoleInfo data) {
        if (data != null) {
            try {
                List<String> valueList = new ArrayList<>();
                valueList.add(TextUtils.isEmpty(data.toString()) ? "" : data.toString());
                // The event's role and server ids come from data rather than from the cached
                // fields. The refresh is still needed for reportUserId.
                refreshReportContext();
                AliLogerCPManager.getInstance().cpReportEvents("role_info", reportUserId, data.getRoleId(), String.valueOf(data.getServerIdForReport()), valueList);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void prepare() {

    }


}
