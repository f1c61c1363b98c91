/*
 * Maps integer component ids to the SDK's components and builds them on demand. The account
 * component, VersionChecker and ReviewHelper are constructed directly; the rest are loaded by
 * reflection from fixed class names, so a component whose class is not packaged comes back null.
 * STARTUP_COMPONENTS and PRELOAD_COMPONENTS list ids that callers fetch as groups through
 * getComponent, skipping any that could not be built. createAllComponents fetches the lower ids in
 * turn and calls onCreate on each component it gets.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.common.util.LLog;

import java.util.ArrayList;
import java.util.List;

public class ManagerCenter extends BaseComponentCenter<Component> {

    public static final String TAG = "ManagerCenter";

    /**
     * These ids are the keys createComponent switches on; COMPONENT_USER below reuses 0.
     */
    public static final int COMPONENT_DEFAULT = 0;
    public static final int COMPONENT_GOOGLE_PAY = 1;//Google支付
    public static final int COMPONENT_VERSION_CHECKER = 2;
    public static final int COMPONENT_PLAYPHONE_PAY = 3;//PlayPhone支付
    public static final int COMPONENT_FACEBOOK_LOGIN = 4;//Facebook登录
    public static final int COMPONENT_MYCARD_PAY = 5;//MyCard支付
    public static final int COMPONENT_GOOGLE_GAMES_LOGIN = 6;//Google Games登录
    public static final int COMPONENT_ABUSE_PREVENTION = 7;
    public static final int COMPONENT_SAMSUNG_PAY = 8;//三星支付
    public static final int COMPONENT_VIP_RED_POINT = 9;
    public static final int COMPONENT_OTHER = 10;
    public static final int COMPONENT_SERVER_ERROR_CODE = 11;
    public static final int COMPONENT_ALI_REPORT = 12;
    /** Google Play in-app review (ReviewHelper, command "appReviewer"); made on first request. */
    public static final int COMPONENT_REVIEW = 13;
    /**
     * Alias of COMPONENT_DEFAULT; id 0 is the one createComponent answers with an
     * AccountComponent, matching the casts made on lookups by this id elsewhere.
     */
    public static final int COMPONENT_USER = 0;
    /**
     * Alias of 12 that serves as the inclusive upper bound in createAllComponents, so id 13 lies
     * outside that loop.
     */
    public static final int COMPONENT_ALI_REPORT_DIAGNOSE = COMPONENT_ALI_REPORT;

    /**
     * Payment component ids fetched as a group by getStartupComponents; ids whose component can't
     * be built are skipped there.
     */
    public static int[] STARTUP_COMPONENTS = new int[] {
        COMPONENT_GOOGLE_PAY,
        COMPONENT_PLAYPHONE_PAY,
        COMPONENT_MYCARD_PAY,
        COMPONENT_SAMSUNG_PAY,
    };

    public static int[] PRELOAD_COMPONENTS = new int[] {
        COMPONENT_FACEBOOK_LOGIN,
    };

    public List<Component> getPreloadComponents() {
        List<Component> components = new ArrayList<>();
        // Guards the public, reassignable array; the result is an empty list rather than null when
        // nothing is listed or built.
        if (PRELOAD_COMPONENTS != null && PRELOAD_COMPONENTS.length > 0) {
            for (int id : PRELOAD_COMPONENTS) {
                Component component = getComponent(id);
                if (component != null) {
                    components.add(component);
                }
            }
        }
        return components;
    }

    public List<Component> getStartupComponents() {
        List<Component> components = new ArrayList<>();
        if (STARTUP_COMPONENTS != null && STARTUP_COMPONENTS.length > 0) {
            for (int id : STARTUP_COMPONENTS) {
                Component component = getComponent(id);
                if (component != null) {
                    components.add(component);
                }
            }
        }
        return components;
    }

    /**
     * Builds the component for an id; an unknown id, such as 14, matches no case and leaves null.
     * Reflection needs each named class to have an accessible no-argument constructor and to
     * implement Component.
     */
    @Override
    public Component createComponent(int id) {
        Component component = null;
        try {
            switch (id) {
                case COMPONENT_DEFAULT:
                    component = new AccountComponent();
                    break;
                case COMPONENT_VERSION_CHECKER:
                    component = new VersionChecker();
                    break;
                case COMPONENT_GOOGLE_PAY:
                {
                    String className = "com.galnotra.sdk.base.strategy.pay.google.GooglePayManager";
                    // forName throws when the class isn't packaged, which the catch below turns
                    // into a null result.
                    final Class<?> clzz = Class.forName(className);
                    component = (Component) clzz.newInstance();
                    break;
                }
                case COMPONENT_PLAYPHONE_PAY:
                {
                    String className = "com.galnotra.sdk.base.strategy.pay.playphone.PlayPhonePayManager";
                    final Class<?> clzz = Class.forName(className);
                    component = (Component) clzz.newInstance();
                    break;
                }
                case COMPONENT_FACEBOOK_LOGIN: {
                    String className = "com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginManager";
                    final Class<?> clzz = Class.forName(className);
                    component = (Component) clzz.newInstance();
                    break;
                }
                case COMPONENT_MYCARD_PAY: {
                    String className = "com.galnotra.sdk.base.strategy.pay.mycard.MyCardPayManager";
                    final Class<?> clzz = Class.forName(className);
                    component = (Component) clzz.newInstance();
                    break;
                }
                case COMPONENT_GOOGLE_GAMES_LOGIN: {
                    String className = "com.galnotra.sdk.base.strategy.login.google_games.GoogleGamesLoginManager";
                    final Class<?> clzz = Class.forName(className);
                    component = (Component) clzz.newInstance();
                    break;
                }
                case COMPONENT_ABUSE_PREVENTION: {
                    String className = "com.galnotra.sdk.domestic.abuse.AbusePreventionManager";
                    final Class<?> clzz = Class.forName(className);
                    component = (Component) clzz.newInstance();
                    break;
                }
                case COMPONENT_SAMSUNG_PAY: {
                    String className = "com.galnotra.sdk.base.strategy.pay.samsung.SamsungPayManager";
                    final Class<?> clzz = Class.forName(className);
                    component = (Component) clzz.newInstance();
                    break;
                }
                case COMPONENT_VIP_RED_POINT: {
                    String className = "com.galnotra.sdk.base.vip.VipRedPointManager";
                    final Class<?> clzz = Class.forName(className);
                    component = (Component) clzz.newInstance();
                    break;
                }
                case COMPONENT_OTHER: {
                    String className = "com.galnotra.sdk.e";
                    final Class<?> clzz = Class.forName(className);
                    component = (Component) clzz.newInstance();
                    break;
                }
                case COMPONENT_SERVER_ERROR_CODE: {
                    String className = "com.galnotra.sdk.abroad.manager.ServerErrorCodeManager";
                    final Class<?> clzz = Class.forName(className);
                    component =  (Component) clzz.newInstance();
                    break;
                }
                case COMPONENT_ALI_REPORT: {
                    String className = "com.galnotra.sdk.base.report.ali.AliReportDiagnoseManager";
                    final Class<?> clzz = Class.forName(className);
                    component =  (Component) clzz.newInstance();
                    break;
                }
                case COMPONENT_REVIEW:
                    component = new ReviewHelper();
                    break;
            }
        } catch (Exception e) {
            // Any exception, including ClassNotFoundException, InstantiationException,
            // IllegalAccessException or a ClassCastException from the cast, is logged and yields
            // null.
            LLog.d(TAG, "createComponent fail", e);
        }
        return component;
    }

    /**
     * Walks ids 0 through 12, thirteen lookups, calling onCreate on each component getComponent
     * returns; nulls are skipped.
     */
    public void createAllComponents() {
        for (int i = ManagerCenter.COMPONENT_DEFAULT; i <= ManagerCenter.COMPONENT_ALI_REPORT_DIAGNOSE; ++i) {
            // Each Component is used here only as a Lifecycle, so onCreate is the single call
            // made.
            Lifecycle lifecycle = getComponent(i);
            if (lifecycle != null) {
                lifecycle.onCreate();
            }
        }
    }
}
