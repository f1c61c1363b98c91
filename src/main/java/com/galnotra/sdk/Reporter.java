package com.galnotra.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One reporter of the report hub (ReporterCenter), which creates it by class with no arguments and
 * starts it (onCreate) when the hub's reporters are readied. Every hook does nothing here; each
 * reporter overrides what it reports. Events given as values (String...) reach the Map form as
 * event_value1, event_value2, ...; the main-process forms reach the plain ones.
 */
public abstract class Reporter {

    private ReporterCenter owner;

    /** Gets ready, then starts with the SDK's context. */
    public void onCreate() {
        prepare();
        initWithContext(SdkManager.getInstance().getContext());
        init();
    }

    public void setOwner(ReporterCenter owner) {
        this.owner = owner;
    }

    public ReporterCenter getOwner() {
        return owner;
    }

    public abstract void prepare();

    public void init() {
    }

    public void initWithContext(Context context) {
    }

    public void release() {
    }

    public void initGdt() {
    }

    public void initAdjust() {
    }

    public void initBaidu(Context context) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    // ---- activity lifecycle ----

    public void doOnCreate(Activity activity) {
    }

    public void doOnPreCreate(Bundle savedInstanceState) {
    }

    public void doOnPostCreate(Bundle savedInstanceState) {
    }

    public void doOnNewIntent(Activity activity, Intent intent) {
    }

    public void doOnPause(Bundle savedInstanceState) {
    }

    public void doOnResume(Bundle savedInstanceState) {
    }

    public void onContextInSdkProcess(Context context) {
    }

    public void doOnPauseInMainProcess(Activity activity) {
    }

    public void doOnResumeInMainProcess(Activity activity) {
    }

    // ---- the SDK's own events ----

    public void reportInit() {
    }

    public void reportLogin() {
    }

    public void reportRegister() {
    }

    public void reportRegisterInMainProcess(User user) {
        reportRegister();
    }

    public void reportLoginInMainProcess(User user) {
        reportLogin();
    }

    public void reportBeginLogin(int loginType, String loginId) {
    }

    public void reportEndLogin(int loginType, String loginId, String userId, boolean firstLogin) {
    }

    public void reportPayFailed() {
    }

    public void reportPaySuccess() {
    }

    public void reportPrePay() {
    }

    public void reportDownload(String fileName, int fileSize, String startTime, String endTime, boolean result) {
    }

    public void reportGetVersion() {
    }

    /** level: 0 info, 1 error, 2 debug. */
    public void reportTraceLog(String eventName, String eventDetail, int level, String payload) {
    }

    public void reportWithRoleInfo(RoleInfo roleInfo) {
    }

    // ---- the game's events ----

    public void report(String eventName, String eventValue) {
    }

    public void report(String eventName, String eventValue, Map<String, String> params) {
    }

    public void report(String eventName, String eventValue, String... extraData) {
        report(eventName, eventValue, buildEventValueMap(extraData));
    }

    public void reportInMainProcess(String eventName, String eventValue, String... extraData) {
        report(eventName, eventValue, extraData);
    }

    public void reportWithRevenue(String eventName, String eventValue, String currency, double amount, Map<String, String> params) {
    }

    public void reportWithRevenue(String eventName, String eventValue, String currency, double amount, String... extraData) {
        reportWithRevenue(eventName, eventValue, currency, amount, buildEventValueMap(extraData));
    }

    public void reportWithRevenueInMainProcess(String eventName, String eventValue, String currency, double amount, String... extraData) {
        reportWithRevenue(eventName, eventValue, currency, amount, extraData);
    }

    /** {"event_value1": values[0], "event_value2": values[1], ...}, in order; null gives none. */
    protected Map<String, String> buildEventValueMap(String[] values) {
        Map<String, String> map = new LinkedHashMap<>();
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                map.put("event_value" + (i + 1), values[i]);
            }
        }
        return map;
    }
}
