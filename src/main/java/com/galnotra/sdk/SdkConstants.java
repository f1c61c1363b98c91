/*
 * Holds the SDK's shared constants: integer codes, request and preference key names, endpoint
 * paths and configuration keys, grouped into nested classes and interfaces. Most fields are
 * compile-time constants, which the compiler copies into each class that reads them, so changing a
 * value means recompiling those readers too. ApiConstants also carries behavior: a static block
 * fills pathByCode from integer codes to endpoint paths, and its getters pick hosts, ports and
 * paths by asking FeatureSwitch on every call whether debug is on. It also builds query strings
 * from maps, resolves host names through DNS, parses a login type from request parameters and
 * keeps a settable mode. PrefKeys builds several of its keys from SdkManager's package name when
 * that class is initialized.
 */
package com.galnotra.sdk;

import android.content.Context;

import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Has only nested types and no members of its own, so every use is qualified, as in
 * SdkConstants.ApiConstants.loginPath.
 */
public final class SdkConstants {

    /**
     * Interface fields are implicitly public static final, so each entry here is a constant even
     * though no modifiers are written.
     */
    public interface LoginMode {
        /**
         * Equals 1, one of the two values that ApiConstants.setMode accepts.
         */
        int defaultMode = 1;

        String loginInterfaceKey = "loginInterface";
    }

    /**
     * Mixes integer codes, string key names and two helpers that build per-package directory
     * names.
     */
    public static final class SdkPaths {
        public static final int code13 = 13;

        public static final int code14 = 14;

        @Deprecated
        public static final int code10 = 10;

        public static final int code11 = 11;

        public static final int code12 = 12;

        public static final int code1000 = 1000;

        public static final int code1001 = 1001;

        public static final int code1002 = 1002;

        public static final int code1004 = 1004;

        public static final int code1005 = 1005;

        public static final int code1006 = 1006;

        public static final int code1010 = 1010;

        public static final int code1011 = 1011;

        public static final int code1012 = 1012;

        public static final int code1013 = 1013;

        public static final int code1014 = 1014;

        public static final int code15 = 15;

        public static final int code16 = 16;

        public static final int code17 = 17;

        public static final int code18 = 18;

        public static final int code19 = 19;

        public static final int code6 = 6;

        public static final int code7 = 7;

        public static final int code8 = 8;

        public static final int code9 = 9;

        public static final int code10000001 = 10000001;

        public static final int code10000002 = 10000002;

        /**
         * One declaration statement with five declarators; each name is a separate int constant.
         */
        public static final int code1 = 1, code2 = 2, code3 = 3, code4 = 4, code5 = 5;
        public static final int code20 = 20;
        public static final int code21 = 21;
        public static final int code22 = 22;
        public static final int code23 = 23;
        public static final int code24 = 24;
        public static final int code25 = 25;
        public static final int code26 = 26;
        public static final int code27 = 27;
        public static final int code28 = 28;
        public static final int code29 = 29;
        public static final int code30 = 30;
        public static final int code31 = 31;
        public static final int code32 = 32;
        public static final int code33 = 33;
        public static final int code34 = 34;
        public static final int code35 = 35;
        public static final int code36 = 36;
        public static final int code37 = 37;
        public static final int code38 = 38;
        public static final int code39 = 39;
        public static final int code40 = 40;
        public static final int code41 = 41;
        public static final int code42 = 42;
        public static final int code43 = 43;
        public static final int code44 = 44;
        public static final int code45 = 45;
        public static final int code46 = 46;
        public static final int code47 = 47;
        public static final int code48 = 48;
        public static final int code49 = 49;
        public static final int code50 = 50;
        public static final int code51 = 51;
        public static final int code52 = 52;

        /**
         * These repeat the values of code1 to code4, so one switch cannot use both a name and its
         * Alt twin as case labels, because that is a duplicate-label compile error.
         */
        public static final int code1Alt = 1, code2Alt = 2, code3Alt = 3, code4Alt = 4;

        /**
         * getOutsideDataDir appends this directly to the package name with no added separator; the
         * leading dot is what separates them in the result.
         */
        public static final String outsideDirSuffix = ".lilith.outside";

        /**
         * getSdkDataDir uses this the same way as outsideDirSuffix; the two results differ only in
         * this suffix.
         */
        public static final String sdkDirSuffix = ".lilith.sdk";

        public static final String errMsgKey = "err_msg";

        public static final String emptyString = "";

        public static final String loginTypeKey = "login_type";

        /**
         * Also starts with a dot, like the two directory suffixes above, so it reads as a dotted
         * extension when appended to another name.
         */
        public static final String errorLogSuffix = ".lilith.error.log";

        public static final String successKey = "success";

        public static final String typeKey = "type";

        public static final String tokenKey = "token";

        public static final String uidKey = "uid";

        public static final String priceKey = "price";

        public static final String nameKey = "name";

        public static final String phoneNumKey = "phone_num";

        public static final String regionKey = "region";

        public static final String payTypeKey = "pay_type";

        public static final String itemIdKey = "item_id";

        public static final String accountKey = "account";

        public static final String isVietnamKey = "is_vietnam";

        public static final String parkWayInfoKey = "park_way_info";

        /**
         * Unlike the short keys around it, this key and privacyTagKey carry a full dotted prefix,
         * so the whole string must match wherever it is read.
         */
        public static final String userBindInfoKey = "com.galnotra.lilithsdk.user_bind_info";

        public static final String privacyTagKey = "com.galnotra.lilithsdk.privacy_tag";

        public static final String goodsSkusKey = "goods_skus";

        public static final String qrcodeInsidePathKey = "qrcode_inside_path";

        // TikTok
        public static final String tiktokAccessTokenKey = "tiktok_access_token";

        /**
         * A null context returns null rather than throwing, so callers must check for it.
         * Otherwise the result is the package name followed by sdkDirSuffix, e.g. a package
         * "com.example.app" yields "com.example.app" plus that suffix. Only a name is built; no
         * directory is created or checked.
         */
        public static final String getSdkDataDir(Context context) {
            if (context == null) {
                return null;
            }
            return context.getPackageName() + sdkDirSuffix;
        }

        /**
         * Same contract as getSdkDataDir: null for a null context, otherwise the package name with
         * outsideDirSuffix appended and no separator added.
         */
        public static final String getOutsideDataDir(Context context) {
            if (context == null)
                return null;
            return context.getPackageName() + outsideDirSuffix;
        }

    }

    /**
     * Request key names, endpoint paths, a code-to-path table, and helpers that choose hosts,
     * ports and paths by the debug switch or build and resolve request data.
     */
    public static final class ApiConstants {

        /**
         * Log tag that buildQuery passes to LLog.w when URL encoding fails.
         */
        public static final String httpsConstantsTag = "HttpsConstants";

        public static final String lilithHostKey = "lilith_host";

        public static final String devHostKey = "lilith_dev_host";

        public static final String devPortKey = "lilith_dev_port";

        public static final String accessTokenKey = "access_token";// 用户登录令牌, token

        public static final String activationCodeKey = "activation_code"; // 激活码

        public static final String appIdKey = "app_id"; // app id

        public static final String appTokenKey = "app_token";

        /**
         * Holds the same string as appTokenKey; the two are separate constants, so editing one
         * does not change the other. The same holds for the other numbered twins in this class,
         * such as codeKey2, idKey3 and tokenKey4.
         */
        public static final String appTokenKey2 = "app_token";

        public static final String appUidKey = "app_uid";

        public static final String appUidKey2 = "app_uid";

        public static final String applicationIdKey = "application_id";

        public static final String appVersionKey = "app_version"; // app version

        public static final String channelIdKey = "channel_id"; // 渠道id

        public static final String facePreApplyParamsKey = "face_pre_apply_params";

        public static final String assocTypeKey = "assoc_type"; // 绑定类型

        public static final String authTypeKey = "auth_type"; // 登陆中的type

        public static final String bindingsKey = "bindings"; // 绑定

        public static final String notifyKey = "notify";

        public static final String birthdayKey = "birthday"; // 日期 date

        public static final String extKey = "ext"; // 扩展

        public static final String captchaIdKey = "captcha_id"; // 行为验证码专用，验证码

        public static final String captchaTicketKey = "captcha_ticket"; // 行为验证码专用，验证码

        public static final String captchaRandstrKey = "captcha_randstr"; // 行为验证码专用，验证码

        public static final String androidIdKey = "android_id"; // 设备号

        public static final String gameIdKey = "game_id";

        public static final String buttonKey = "button";

        public static final String captchaTypeKey = "captcha_type"; // 行为验证码专用，验证码

        public static final String actionKey = "action";

        public static final String actionDataKey = "action_data";

        public static final String codeKey = "code";

        /**
         * codeKey, codeKey2 and codeKey3 are all "code". Since equal compile-time string constants
         * are interned, even == comparisons between them are true.
         */
        public static final String codeKey2 = "code";

        public static final String codeKey3= "code";

        public static final String codeUrlKey = "code_url";

        public static final String contextKey = "context";

        public static final String dataKey = "data"; // 数据

        public static final String dataKey2 = "data";

        public static final String deviceId1Key = "device_id1"; // 设备号

        public static final String deviceAbiKey = "device_abi"; // 设备 abi

        public static final String deviceId2Key = "device_id2"; // 设备号

        public static final String developerPayloadKey = "developer_payload";

        public static final String deviceModelKey = "device_model"; // 设备型号

        public static final String emailKey = "email"; // 邮箱

        public static final String envIdKey = "env_id";

        public static final String errorKey = "error";

        public static final String eulaVersionKey = "eula_version";

        /**
         * Endpoint paths here begin with a slash and carry no host. Most sit under the /v2 prefix;
         * heartBeatPath, findPassCheckPath and verifySmsCodePath do not.
         */
        public static final String extensionPath = "/v2/api/sdk/pay/extension";

        public static final String fbIdsKey = "fb_ids";

        public static final String gplNicknameKey = "gpl_nickname"; // Google+ 昵称

        public static final String graphDomainKey = "graph_domain"; // FB 相关

        public static final String identityCodeKey = "identity_code";

        public static final String identityDateKey = "identity_date";

        public static final String identityPlaceKey = "identity_place";

        public static final String idKey = "id"; // id

        public static final String idKey2 = "id"; // id

        public static final String idKey3 = "id"; // id

        public static final String identityKey = "identity";

        public static final String identityPhoneKey = "identity_phone";

        public static final String identityEmailKey = "identity_email";

        public static final String ipKey = "ip"; // ip

        public static final String isCodeNecessaryKey = "is_code_necessary";

        public static final String isMaintKey = "is_maint";

        public static final String langKey = "lang"; // 语言

        public static final String langKey2 = "lang"; // 语言

        public static final String msgKey = "msg"; // 消息提示

        public static final String msgKey2 = "msg"; // 消息提示

        public static final String nameKey = "name";

        public static final String notifyUrlKey = "notify_url";

        public static final String notifyResultKey = "notify_result";

        public static final String hasAppUidKey = "has_app_uid";

        public static final String hasPassKey = "has_pass";

        public static final String hasPassKey2 = "has_pass";

        public static final String isSafeKey = "is_safe";

        public static final String isRegKey = "is_reg";

        public static final String isRegKey2 = "is_reg";

        public static final String onlineLimitKey = "online_limit";

        public static final String chargeLimitKey = "charge_limit";

        public static final String oldPassKey = "old_pass"; // 旧密码

        public static final String openIdKey = "open_id";

        public static final String osTypeKey = "os_type"; // 系统类型

        public static final String packNameKey = "pack_name";

        public static final String pageKey = "page";

        /**
         * pathByCode reaches this path through key 40.
         */
        public static final String payApplyPath = "/v2/api/sdk/pay/apply";

        public static final String payPurchasePath = "/v2/api/sdk/pay/purchase";

        public static final String consumeLilithPointsPath = "/v2/api/sdk/pay/consume_lilith_points";

        public static final String queryLilithPointsPath = "/v2/api/sdk/pay/query_lilith_points";

        public static final String registerPath = "/v2/api/sdk/register";

        public static final String resetQuickPath = "/v2/api/sdk/account/reset_quick";

        public static final String shareLinkPath = "/sharelink";

        public static final String osVersionKey = "os_version"; // os version

        public static final String passKey = "pass"; // 密码

        public static final String phoneKey = "phone"; // 电话

        public static final String platTypeKey = "plat_type";

        public static final String playerIdKey = "player_id";

        public static final String poolIdKey = "pool_id";

        public static final String regionKey = "region";

        public static final String reqIdKey = "req_id";

        public static final String resultKey = "result"; // 结果

        public static final String resultKey2 = "result"; // 结果

        public static final String sexKey = "sex"; // 性别

        public static final String smsTokenKey = "sms_token"; // 短信验证码token

        public static final String resetAutoLoginPath = "/v2/api/sdk/find_pass/reset_auto_login";

        public static final String sendCodeTestPath = "/v2/api/sdk/send_code/test";

        public static final String captchaPath = "/v2/api/sdk/account/captcha";

        public static final String twitterRequestTokenPath = "/v2/api/sdk/account/twitter_request_token";

        public static final String twitterAccessTokenPath = "/v2/api/sdk/account/twitter_access_token";

        public static final String findPasswordCodePath = "/v2/api/sdk/send_code/find_password";

        public static final String rnAuthVietnamPath = "/v2/api/sdk/rn_auth/vietnam";

        /**
         * Differs from heartBeatPath2 only by the /v2 prefix; pathByCode maps 316 to this one and
         * 42 to heartBeatPath2.
         */
        public static final String heartBeatPath = "/api/sdk/account/heart_beat";

        public static final String heartBeatPath2 = "/v2/api/sdk/account/heart_beat";

        public static final String updateRnInfoPath = "/v2/api/sdk/account/update_rn_info";

        public static final String removeRnInfoPath = "/v2/api/sdk/account/remove_rn_info";

        public static final String unbindPath = "/v2/api/sdk/account/unbind";

        public static final String resetPasswordPath = "/v2/api/sdk/find_pass/reset_password";

        public static final String associatePath = "/v2/api/sdk/account/associate";

        public static final String checkChargeLimitPath = "/v2/api/sdk/account/check_charge_limit";

        public static final String getIdsByFbIdsPath = "/v2/api/sdk/relation/get_ids_by_fbids";

        public static final String getRequestsPath = "/v2/api/sdk/relation/get_requests";

        public static final String sendCodeAssociatePath = "/v2/api/sdk/send_code/associate";

        public static final String updateAlipayInfoPath = "/v2/api/sdk/account/update_alipay_info";

        public static final String thirdPartyOpenIdKey = "third_party_open_id";

        public static final String thirdPartyAccessTokenKey = "third_party_access_token";

        public static final String accountBindPath = "/v2/api/sdk/account/account_bind";

        public static final String bindV2Path = "/v2/api/sdk/lilith_account/bind_v2";

        /**
         * Same string as bindV2Path; pathByCode maps key 3 to bindV2Path and key 11 to this one,
         * so both codes lead to the same endpoint.
         */
        public static final String bindV2Path2 = "/v2/api/sdk/lilith_account/bind_v2";

        public static final String bindPath = "/v2/api/sdk/account/bind";

        public static final String sendCodeFindPassPath = "/v2/api/sdk/send_code/find_pass";

        /**
         * Two pathByCode keys, 20 and 23, both map to this path.
         */
        public static final String sendCodeLoginPath = "/v2/api/sdk/send_code/login";

        public static final String loginPath = "/v2/api/sdk/login";

        public static final String queryAppUidPath = "/v2/api/sdk/account/query_appuid";

        /**
         * One of the paths without the /v2 prefix; pathByCode maps key 60 to it.
         */
        public static final String findPassCheckPath = "/api/sdk/find_pass/check";

        public static final String findPassResetPath = "/v2/api/sdk/find_pass/reset";

        public static final String tokenKey = "token"; // 密钥 / token

        public static final String tokenKey2 = "token"; // 密钥 / token

        public static final String tokenKey3 = "token"; // 密钥 / token

        public static final String tokenKey4 = "token"; // 密钥 / token

        public static final String tokenSecretKey = "token_secret"; // 密钥 / token secret

        public static final String typeKey = "type";

        public static final String typeKey2 = "type";

        public static final String userIdKey = "user_id";

        public static final String userNameKey = "user_name"; // 用户名 user name

        public static final String uidKey = "uid"; // uid

        public static final String verifierKey = "verifier"; // oauth_verifier

        public static final String verifyServiceTypeKey = "verify_service_type";

        public static final String isRnKey = "is_rn";

        public static final String payTypeKey = "pay_type";

        public static final String userExtraKey = "user_extra";

        public static final String serverListKey = "server_list";

        public static final String maintKey = "maint";
        
        public static final String faceWbAppIdKey = "face_wb_app_id";

        public static final String faceKey = "face";

        public static final String qcloudFaceAppIdKey = "qcloud_face_app_id";

        /**
         * A bare host name with no scheme or port, unlike the path constants, which have no host.
         */
        public static final String platformResHost = "platform-res.sdk-host.example";

        public static final String serverListPath = "/serverlist.txt";

        public static final String latestJsonPath = "/sdk_latest.json";

        // Push user update
        public static final String userUpdatePath = "/api/v1/push/user_update";

        public static final String sdkVersionKey = "sdk_version";

        public static final String versionPath = "/v2/api/sdk/version";

        public static final String versionKey = "version";

        public static final String upgradeKey = "upgrade";

        public static final String urlKey = "url";

        public static final String googleAidKey = "google_aid";

        public static final String checkAccountPath = "/v2/api/sdk/lilith_account/check_account";

        public static final String lilithSendCodePath = "/v2/api/sdk/lilith_account/send_code";

        public static final String verifyCodePath = "/v2/api/sdk/lilith_account/verify_code";

        public static final String codeResetPassPath = "/v2/api/sdk/lilith_account/code_reset_pass";

        public static final String oldPassSetPassPath = "/v2/api/sdk/lilith_account/oldpass_set_pass";

        public static final String lilithBindingsKey = "lilith_bindings";

        public static final String fbNicknameKey = "fb_nickname"; // Facebook 昵称

        public static final String wbNicknameKey = "wb_nickname";

        public static final String qqNicknameKey = "qq_nickname"; // QQ 昵称

        public static final String wxNicknameKey = "wx_nickname"; // 微信昵称

        public static final String messageKey = "message";

        public static final String lilithIdKey = "lilith_id";

        public static final String playerIdKey2 = "player_id";

        public static final String limitDevicesKey = "limit_devices";

        public static final String isAdultKey = "is_adult";

        public static final String restPointsKey = "rest_points";

        public static final String alipayAccountKey = "alipay_account";

        public static final String accountKey = "account";

        public static final String amountKey = "amount";

        /**
         * getDiagPath returns this path when debug is off and diagTestPath when it is on.
         */
        public static final String diagPath = "/gear/diag";

        public static final String diagTestPath = "/gear/diag_test";

        public static final String verifySmsCodePath = "/api/sdk/send_code/verify_sms_code";

        public static final int one = 1;

        public static final int two = 2;

        public static final int zero = 0;

        public static final Set<Integer> codeSet = new HashSet<>();

        /**
         * Filled once by the static block when ApiConstants is initialized. get with a key that
         * was never put returns null, e.g. pathByCode.get(1) is loginPath but pathByCode.get(8) is
         * null, so callers must handle a missing code.
         */
        public static final Map<Integer, String> pathByCode = new HashMap<>();

        public static final String redPointPath = "/public/v1/vip/red_point";

        static {
            // Runs once, when ApiConstants is initialized. Reading a compile-time constant such as
            // loginPath does not trigger that, but touching pathByCode or calling a method does.
            // Each key below is put only once, so no entry overwrites another; putting a key that
            // is already present would silently replace its path.
            pathByCode.put(1, loginPath);
            pathByCode.put(2, registerPath);
            pathByCode.put(3, bindV2Path);
            pathByCode.put(11, bindV2Path2);
            pathByCode.put(12, accountBindPath);
            pathByCode.put(312, bindPath);
            // Key 20 and key 23 further down both resolve to sendCodeLoginPath.
            pathByCode.put(20, sendCodeLoginPath);
            pathByCode.put(40, payApplyPath);
            pathByCode.put(21, sendCodeFindPassPath);
            pathByCode.put(60, findPassCheckPath);
            pathByCode.put(4, findPassResetPath);
            pathByCode.put(22, sendCodeAssociatePath);
            pathByCode.put(5, associatePath);
            pathByCode.put(23, sendCodeLoginPath);
            pathByCode.put(24, findPasswordCodePath);

            // The 3xx keys are not put in numeric order, and 314 and 315 are never put, so lookups
            // for those two return null.
            pathByCode.put(300, updateRnInfoPath);
            pathByCode.put(320, rnAuthVietnamPath);
            pathByCode.put(42, heartBeatPath2);
            pathByCode.put(302, removeRnInfoPath);

            pathByCode.put(6, unbindPath);
            pathByCode.put(7, resetPasswordPath);
            pathByCode.put(301, updateAlipayInfoPath);
            pathByCode.put(303, checkChargeLimitPath);
            pathByCode.put(304, captchaPath);
            pathByCode.put(305, twitterRequestTokenPath);
            pathByCode.put(306, twitterAccessTokenPath);
            pathByCode.put(41, queryAppUidPath);
            pathByCode.put(313, extensionPath);
            // The only key above 400 in the table.
            pathByCode.put(500, userUpdatePath);

            pathByCode.put(307, checkAccountPath);
            pathByCode.put(308, lilithSendCodePath);
            pathByCode.put(309, verifyCodePath);
            pathByCode.put(310, codeResetPassPath);
            pathByCode.put(311, oldPassSetPassPath);

            pathByCode.put(9, resetAutoLoginPath);
            pathByCode.put(10, sendCodeTestPath);
            pathByCode.put(318, verifySmsCodePath);

            // Maps to a path under /public/v1, outside the SDK's /v2 tree.
            pathByCode.put(317, redPointPath);
            pathByCode.put(316, heartBeatPath);

            pathByCode.put(319, versionPath);

        }

        /**
         * 443 is the standard HTTPS port. getPort and getDevPort return it whenever debug is off.
         */
        public static final int defaultPort = 443;

        /**
         * Returns one of two fixed IP literals, chosen by the debug switch, with no DNS lookup.
         * The switch is read on every call, so flipping it at runtime changes the result of the
         * next call.
         */
        public static final String getIpAddress() {
            if (FeatureSwitch.getInstance().isEnabled(SdkInfoType.TYPE_DEBUG)) {
                return "203.0.113.11";
            } else {
                return "203.0.113.12";
            }
        }

        /**
         * Debug uses 4000. Otherwise this returns defaultPort.
         */
        public static final int getPort() {
            // The debug check runs on every call, so the returned port follows runtime changes to
            // the switch rather than a value fixed at startup.
            if (FeatureSwitch.getInstance().isEnabled(SdkInfoType.TYPE_DEBUG)) {
                return 4000;
            } else {
                return defaultPort;
            }
        }

        /**
         * With debug off the result is 80, the standard HTTP port, unlike getPort's 443; debug
         * uses a separate fixed port.
         */
        public static final int getAltPort() {
            if (FeatureSwitch.getInstance().isEnabled(SdkInfoType.TYPE_DEBUG)) {
                return 8882;
            } else {
                return 80;
            }
        }

        /**
         * Debug returns an IP literal and release returns a host name, so callers must accept
         * either form.
         */
        public static final String getLoginHost() {
            if (FeatureSwitch.getInstance().isEnabled(SdkInfoType.TYPE_DEBUG)) {
                return "203.0.113.10";
            } else {
                return "led.sdk-host.example";
            }
        }

        /**
         * Builds a new ArrayList on each call. Callers may change it without touching
         * HostConfig.hosts, which is copied via addAll in that collection's iteration order. Debug
         * yields exactly one test host. An empty HostConfig.hosts yields an empty list, and a null
         * one makes addAll throw NullPointerException.
         */
        public static final List<String> getHostList() {
            List<String> hostList = new ArrayList<>();
            if (FeatureSwitch.getInstance().isEnabled(SdkInfoType.TYPE_DEBUG)) {
                hostList.add("apptest.sdk-host.example");
            } else {
                hostList.addAll(HostConfig.hosts);
            }
            return hostList;
        }

        /**
         * Starts at 0, a value setMode refuses. Because the field is public, direct writes bypass
         * the check in setMode.
         */
        public static int mode = 0;

        public static int getMode() {
            return mode;
        }

        /**
         * Only 1 and 2 are stored. For example, setMode(2) sets mode to 2 and returns true, while
         * setMode(3) returns false and leaves mode unchanged. The parameter shadows the field,
         * which is why the assignment names ApiConstants.mode.
         */
        public static boolean setMode(int mode) {
            switch (mode) {
                case 1:
                case 2:
                    ApiConstants.mode = mode;
                    return true;
            }
            return false;
        }

        /**
         * Returns only the first address that InetAddress.getByName gives. An IP-literal host is
         * parsed without a lookup; a host name may block on DNS. A null URL, or a host that cannot
         * be resolved, yields null, after the stack trace is printed in the second case.
         */
        public static String resolveHostIp(URL url) {
            if (url == null) {
                return null;
            }
            String host = url.getHost();
            try {
                InetAddress address = InetAddress.getByName(host);
                return address.getHostAddress();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Never returns null: a null URL or an unknown host gives an empty list. For example, a
         * host that resolves to two addresses yields two strings, in the order getAllByName
         * returns them.
         */
        public static List<String> resolveAllIps(URL url) {
            List<String> list = new ArrayList<String>();
            if (url == null) {
                return list;
            }

            String host = url.getHost();
            try {
                InetAddress[] inetAddressList = InetAddress.getAllByName(host);
                if (inetAddressList != null && inetAddressList.length > 0) {
                    for (InetAddress inetAddress : inetAddressList) {
                        if (inetAddress == null)
                            continue;
                        String ip = inetAddress.getHostAddress();
                        list.add(ip);
                    }
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }

            return list;
        }

        /**
         * Shorthand for encoded output without quotes. For example, a map with "a" mapped to "x y"
         * gives "a=x+y", because URLEncoder turns a space into a plus.
         */
        public static String buildQuery(Map<String, String> map) {
            return buildQuery(map, false, true);
        }

        // isPlainMode wraps each value in double quotes; encode URL-encodes keys and values
        public static String buildQuery(Map<String, String> params, boolean isPlainMode, boolean encode) {
            // A null map gives null, not an empty string; an empty map gives "". Pairs follow the
            // map's key iteration order, so a HashMap gives no fixed order and a LinkedHashMap
            // gives insertion order.
            if (params == null)
                return null;

            Set<String> keySet = params.keySet();
            if (keySet == null) {
                return null;
            }

            StringBuilder result = new StringBuilder();
            boolean first = true;
            // first is cleared only after the null-key check, so skipping a null key never
            // produces a leading or doubled "&".
            for (String key : keySet) {
                if (key == null) {
                    continue;
                }

                if (first) {
                    first = false;
                } else {
                    result.append("&");
                }

                if (encode) {
                    try {
                        // UTF-8 is a charset every Java platform must support, so the warning
                        // branch is not reached in practice.
                        result.append(URLEncoder.encode(key, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        LLog.w(httpsConstantsTag, "buildRequestParams:", e);
                    }
                } else {
                    result.append(key);
                }

                // A null value writes the key alone, without "=". For example, a LinkedHashMap of
                // "a" mapped to null then "b" mapped to "1" gives "a&b=1", while an empty-string
                // value gives "a=".
                String value = params.get(key);
                if (value != null) {
                    result.append("=");

                    // The quotes are appended outside the encoding step, so they stay literal. For
                    // example, "a" mapped to "x y" gives a="x+y" in plain mode with encoding, and
                    // a="x y" without encoding.
                    if (isPlainMode) {
                        result.append("\"");
                    }

                    if (encode) {
                        try {
                            result.append(URLEncoder.encode(value, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            LLog.w(httpsConstantsTag, "buildRequestParams:", e);
                        }
                    } else {
                        result.append(value);
                    }
                    if (isPlainMode) {
                        result.append("\"");
                    }
                }
            }

            return result.toString();
        }

        public static final String getTestHost() {
            if (FeatureSwitch.getInstance().isEnabled(SdkInfoType.TYPE_DEBUG)) {
                return "apptest.sdk-host.example";
            } else {
                return "apptest.sdk-host.example";
            }
        }

        public static final String getPlaceholderKey() {
            if (FeatureSwitch.getInstance().isEnabled(SdkInfoType.TYPE_DEBUG)) {
                return "";
            } else {
                return "";
            }
        }

        public static final String getEmptyValue() {
            if (FeatureSwitch.getInstance().isEnabled(SdkInfoType.TYPE_DEBUG)) {
                return "";
            } else {
                return "";
            }
        }

        public static final int getZeroValue() {
            if (FeatureSwitch.getInstance().isEnabled(SdkInfoType.TYPE_DEBUG)) {
                return 0;
            } else {
                return 0;
            }
        }

        public static final int getTestAppId() {
            if (FeatureSwitch.getInstance().isEnabled(SdkInfoType.TYPE_DEBUG)) {
                return 11090;
            } else {
                return 11090;
            }
        }

        /**
         * In debug, a stored port is used only when it is non-zero, because 0 is both the default
         * passed to SharedPrefs and the "not set" marker. Every other path returns defaultPort.
         */
        public static final int getDevPort() {
            // The stored port is read from SharedPrefs on every call, and only while debug is on.
            // Only zero is filtered, so a stored negative value would be returned unchanged.
            if (FeatureSwitch.getInstance().isEnabled(SdkInfoType.TYPE_DEBUG)) {
                int port = SharedPrefs.getInt(devPortKey, 0);
                if (port != 0)
                    return port;
            }

            // Reached when debug is off or the stored port is 0; both branches give defaultPort,
            // so the result is 443 in either case.
            if (FeatureSwitch.getInstance().isEnabled(SdkInfoType.TYPE_DEBUG)) {
                return defaultPort;
            } else {
                return defaultPort;
            }
        }

        /**
         * Debug is checked on each call, as in the other getters, so the chosen diagnostics path
         * can change at runtime.
         */
        public static final String getDiagPath() {
            if (FeatureSwitch.getInstance().isEnabled(SdkInfoType.TYPE_DEBUG)) {
                return diagTestPath;
            } else {
                return diagPath;
            }
        }

        /**
         * A null map returns TYPE_NONE without calling parseValue. A missing key leaves its value
         * at -1, so a map with only "type" mapped to "3" calls parseValue(3, -1). A value that is
         * not a decimal integer, or a key present with a null value, makes Integer.parseInt throw
         * NumberFormatException, which this method does not catch.
         */
        public static LoginType parseLoginType(Map<String, String> params) {
            if (params == null)
                return LoginType.TYPE_NONE;
            int type = -1;
            if (params.containsKey(typeKey)) {
                type = Integer.parseInt(params.get(typeKey));
            }
            int authType = -1;
            if (params.containsKey(authTypeKey)) {
                authType = Integer.parseInt(params.get(authTypeKey));
            }
            return LoginType.parseValue(type, authType);
        }

        /**
         * Status strings that are compared as exact values, so case and underscores matter.
         */
        public static final class AccountStatus {

            public static final String normalStatus = "normal";

            public static final String guestTimeoutStatus = "guest_timeout";

            public static final String childrenTimeoutStatus = "children_timeout";

            public static final String childrenForbiddenStatus = "children_forbidden";

        }

    }

    /**
     * FlagValues, ModeValues and ToggleValues each declare zeroValue and oneValue with the same
     * values, so any one can be swapped for another without changing behavior.
     */
    public interface FlagValues {
        int zeroValue = 0;
        int oneValue = 1;
    }

    public interface ModeValues {
        int zeroValue = 0;
        int oneValue = 1;
    }

    public interface ToggleValues {
        int zeroValue = 0;
        int oneValue = 1;
    }

    /**
     * Several keys below are built from SdkManager's package name when PrefKeys is initialized,
     * and stay fixed for the rest of the process. Reading a literal constant here, such as
     * uuidKey, is inlined by the compiler and does not trigger that initialization. If
     * SdkManager.getInstance() throws during it, the JVM reports ExceptionInInitializerError, and
     * later uses of PrefKeys fail with NoClassDefFoundError.
     */
    public static final class PrefKeys {

        public static final String isIdentifyKey = "is_identify";

        public static final String eulaVersionKey = "eula_version";

        /**
         * The result is the package name plus a fixed dotted suffix, so each app package gets its
         * own key string.
         */
        public static final String emulatorKey = SdkManager.getInstance().getPackageName() + ".lilith.sdk.emulator";

        public static final String oddDeviceKey = SdkManager.getInstance().getPackageName() + ".lilith.sdk.odd_device";

        public static final String uuidKey = "uuid";

        public static final String recordSetKey = "record_set";

        public static final String recordTimestampKey = "record_timestamp";

        /**
         * Same string as uuidKey; both name the same stored entry.
         */
        public static final String uuidKey2 = "uuid";

        public static final String isEmulatorKey = "is_emulator";

        public static final String isOddDeviceKey = "is_odd_device";

        public static final String versionNotifyKey = SdkManager.getInstance().getPackageName() + ".lilith.sdk.version_notify";

        public static final String subscriptionsKey = SdkManager.getInstance().getPackageName() + ".lilith.sdk.subscriptions";

        /**
         * Keys are matched by exact string, including case, so changing one stops matching
         * anything stored under the old string.
         */
        public static final String lastLoginIdKey = "last_login_ID";

        public static final String lastLoginAccountKey = SdkManager.getInstance().getPackageName() + ".lilith.sdk.last_login_account";

        public static final String loginSuccessNoticedKey = "login_success_noticed";

        /**
         * Appends the id with no separator. For example, 42 gives "login_success_noticed42" and -5
         * gives "login_success_noticed-5".
         */
        public static final String getLoginNoticedKey(long id) {
            return loginSuccessNoticedKey + id;
        }

    }

    /**
     * The Alt names repeat the values of their twins, so a switch cannot use a name and its Alt as
     * two case labels.
     */
    public interface StateCodes {
        int stateMinusOne = -1;
        int stateMinusOneAlt = -1;

        int stateZero = 0;
        int stateZeroAlt = 0;

        int stateOne = 1, stateOneAlt = 1, stateTwo = 2, stateFour = 4, stateFive = 5, stateSix = 6, stateSeven = 7;
        int stateEight = 8, stateNine = 9, stateTen = 10, stateEleven = 11, stateThirteen = 13;
        int stateFifteen = 15, stateFifteenAlt = 15;

        int stateHundred = 100;


    }

    /**
     * Declared out of numeric order, but every value in this interface is distinct, so all of them
     * can serve as labels in one switch.
     */
    public interface ResultCodes {

        int code300 = 300;
        int code301 = 301;
        int code302 = 302;
        int code303 = 303;
        int code304 = 304;
        int code305 = 305;
        int code306 = 306;
        int code307 = 307;
        int code308 = 308;
        int code309 = 309;
        int code310 = 310;
        int code311 = 311;
        int code312 = 312;
        int code313 = 313;
        int code314 = 314;
        int code315 = 315;
        int code316 = 316;
        int code317 = 317;
        int code318 = 318;
        int code319 = 319;
        int code320 = 320;
        int code321 = 321;
        int code322 = 322;
        int code323 = 323;
        int code324 = 324;
        int code325 = 325;
        int code1 = 1;
        int code326 = 326;
        int code2 = 2;
        int code500 = 500;
        int code3 = 3;
        int code600 = 600;
        int code4 = 4;
        int code601 = 601;
        int code5 = 5;
        int code602 = 602;
        int code6 = 6;
        int code1000 = 1000;
        int code7 = 7;
        int code8 = 8;
        int code9 = 9;
        int code10 = 10;
        int code11 = 11;
        int code12 = 12;
        int code20 = 20;
        int code21 = 21;
        int code22 = 22;
        int code23 = 23;
        int code24 = 24;
        int code40 = 40;
        int code41 = 41;
        int code42 = 42;
        int code60 = 60;
        int code100 = 100;
        int code101 = 101;
        int code102 = 102;
        int code200 = 200;
        int code201 = 201;

    }

    /**
     * Six-digit codes that do not collide with any value in ResultCodes.
     */
    public interface ErrorCodes {

        int code100001 = 100001;
        int code100002 = 100002;

    }

    /**
     * Mixes integer codes with the string keys of pay fields; the ints start at -1 and skip
     * several values.
     */
    public interface PayParams {
        int codeMinusOne = -1;
        int code2 = 2;
        int code3 = 3;
        int code4 = 4;
        int code5 = 5;
        int code6 = 6;
        int code7 = 7;
        int code8 = 8;
        int code9 = 9;
        int code10 = 10;
        int code15 = 15;
        int code100 = 100;
        int code101 = 101;
        int code1000 = 1000;

        String payValueKey = "pay_value";

        String payNameKey = "pay_name";

        String payDescKey = "pay_desc";

        String payItemIdKey = "pay_item_id";

        String payCurrencyKey = "pay_currency";

        String payItemTypeKey = "pay_item_type";

    }

    /**
     * SDKConfigKeys
     */
    public interface ConfigKeys {

        /**
         * Names of configuration entries. Most share one common prefix, while a few, such as
         * facebookApplicationIdKey, googleGmsVersionKey and the two consumer keys, use fully
         * dotted names and must match those exact strings.
         */
        String daikeAppId = "lilith_sdk_daike_app_id";

        String daikeSecret = "lilith_sdk_daike_secret";

        String switcherPayAli = "lilith_sdk_switcher_pay_ali";
        String switcherPayWechat = "lilith_sdk_switcher_pay_wechat";
        String switcherPayGoogle = "lilith_sdk_switcher_pay_google";

        String switcherPayMyCard = "lilith_sdk_switcher_pay_my_card";

        String switcherHideCancelAccount = "lilith_sdk_switcher_hide_cancel_account";

        // 华为海外版
        String switcherPayHuaweiAbroad = "lilith_sdk_switcher_pay_huawei_abroad";

        String switcherPayPaypal = "lilith_sdk_switcher_pay_paypal";

        String switcherPayUnion = "lilith_sdk_switcher_pay_union";

        String reportTrac = "lilith_sdk_report_trac";

        String daikeEmailEnable = "lilith_sdk_daike_email_enable";
        String daikeEmailAddr = "lilith_sdk_daike_email_addr";

        String switcherLoginLilith = "lilith_sdk_switcher_login_lilith";
        String switcherLoginFb = "lilith_sdk_switcher_login_fb";
        String switcherLoginGooglePlus = "lilith_sdk_switcher_login_google_plus";
        String switcherLoginLine = "lilith_sdk_switcher_login_line";
        String switcherLoginGoogle = "lilith_sdk_switcher_login_google";
        String switcherLoginAuto = "lilith_sdk_switcher_login_auto";
        String switcherLoginTiktok = "lilith_sdk_switcher_login_tiktok";
        // 推特
        String switcherLoginTwitter = "lilith_sdk_switcher_login_twitter";

        String switcherLoginMobile = "lilith_sdk_switcher_login_mobile";
        String switcherLoginWechat = "lilith_sdk_switcher_login_wechat";
        String switcherLoginQq = "lilith_sdk_switcher_login_qq";
        String switcherLoginQuick = "lilith_sdk_switcher_login_quick";
        String switcherLoginWeibo = "lilith_sdk_switcher_login_weibo";

        // sdk version
        String versionName = "lilith_sdk_version_name";
        String versionCode = "lilith_sdk_version_code";
        String showTermViewByServer = "lilith_sdk_show_term_view_by_server";

        String showLilith = "lilith_sdk_show_lilith";

        // 显示协议原始格式
        String showOriProtocol = "lilith_sdk_show_ori_protocol";

        String hideLogo = "lilith_sdk_hide_logo";

        String showProtocol = "lilith_sdk_show_protocol";

        String protocolManagerUrl = "lilith_sdk_protocol_manager_url";
        String protocolTermsUrl = "lilith_sdk_protocol_terms_url";
        String protocolPrivateUrl = "lilith_sdk_protocol_private_url";
        // 英文协议
        String showProtocolEn = "lilith_sdk_show_protocol_en";
        String loginBgResId = "lilith_sdk_login_bg_res_id";

        // 注册前展示协议
        String abroadShowProtocolBeforeRegister = "lilith_sdk_abroad_show_protocol_before_register";

        String vipViewApi = "lilith_sdk_vip_view_api";
        String vipViewUrl = "lilith_sdk_vip_view_url";

        /**
         * These short-named switches form a second set of pay switches, separate from the
         * switcherPay keys above; each is its own key string.
         */
        String switchPG = "lilith_sdk_switch_p_g";
        String switchPWt = "lilith_sdk_switch_p_wt";
        String switchPAli = "lilith_sdk_switch_p_ali";
        String switchPMyCard = "lilith_sdk_switch_p_my_card";
        String switchPHw = "lilith_sdk_switch_p_hw";

        String appId = "lilith_sdk_app_id";
        String gameId = "lilith_sdk_game_id";

        String diagnoseNetwork = "lilith_sdk_diagnose_network";

        String isVest = "lilith_sdk_is_vest";

        String isFarLight = "lilith_sdk_is_far_light";

        String kuaishouName = "lilith_sdk_kuaishou_name";
        String kuaishouAppId = "lilith_sdk_kuaishou_app_id";

        String appsFlyerToken = "lilith_sdk_apps_flyer_token";
        String facebookApplicationIdKey = "com.facebook.sdk.ApplicationId";
        String facebookAppInviteUrl = "lilith_sdk_facebook_app_invite_url";

        String googleServerClientId = "lilith_sdk_google_server_client_id";
        String googleGmsVersionKey = "com.google.android.gms.version";

        // twitter and tiktok
        String twitterConsumerKey = "com.twitter.sdk.android.CONSUMER_KEY";
        String twitterConsumerSecret = "com.twitter.sdk.android.CONSUMER_SECRET";
        String tiktokClientId = "lilith_sdk_tiktok_client_id";

        // weibo
        String weiboAppKey = "lilith_sdk_weibo_app_key";
        String weiboRedirectUrl = "lilith_sdk_weibo_redirect_url";

        // qq
        String qqAppId = "lilith_sdk_qq_app_id";

        String wechatAppId = "lilith_sdk_wechat_app_id";

        String reyunAppKey = "lilith_sdk_reyun_app_key";

        String switchPayssionApiKey = "lilith_sdk_payssion_api_key";
        String switchDaikeToken = "lilith_sdk_daike_token";


        /**
         * The only key here with an underscore in its field name and a different string prefix
         * from its neighbors.
         */
        String third_version = "lilith_third_version";

        // mat
        String matConversationKey = "lilith_sdk_mat_conversation_key";
        String matAdId = "lilith_sdk_mat_ad_id";

        String isPc = "lilith_sdk_is_pc";
        String isForeign = "lilith_sdk_is_foreign";
        String isVietnamPb = "lilith_sdk_is_vietnam_pb";
        String isVietnam = "lilith_sdk_is_vietnam";
        /**
         * One of several on/off keys; the debug state that the ApiConstants getters check comes
         * from FeatureSwitch, not from reading this name directly in this class.
         */
        String isDebug = "lilith_sdk_is_debug";

        String showAgreement = "lilith_sdk_show_agreement";

        String playphoneSecretKey = "lilith_sdk_playphone_secret_key";

        // for toutiao
        String toutiaoAppId = "lilith_sdk_toutiao_app_id";
        // 广点通
        String gdtAppId = "lilith_sdk_gdt_app_id";
        String gdtAppSecret = "lilith_sdk_gdt_app_secret";

        String adjustAppToken = "lilith_sdk_adjust_app_token";
        String adjustAppSecrets = "lilith_sdk_adjust_app_secrets";

        // adword
        String adwordsConversionId = "lilith_sdk_adwords_conversion_id";
        String adwordsInstallLabel = "lilith_sdk_adwords_install_label";
        String adwordsLaunchLabel = "lilith_sdk_adwords_launch_label";
        String adwordsPurchaseLabel = "lilith_sdk_adwords_purchase_label";

        String huaweiAbroadAppId = "lilith_sdk_huawei_abroad_app_id";

        // baidu
        String baiduAppSecretKey = "lilith_sdk_baidu_app_secret_key";

    }

    /**
     * constants for twitter oauth.
     *
     */
    public interface TwitterOAuth {

        /**
         * oauth_token, oauth_verifier and oauth_token_secret are the standard OAuth 1.0a parameter
         * names, so they must match those spellings exactly.
         */
        String oauthTokenKey = "oauth_token";

        String oauthVerifierKey = "oauth_verifier";

        String oauthTokenSecretKey = "oauth_token_secret";

        /**
         * Same string as ApiConstants.userIdKey; the two are separate constants.
         */
        String userIdKey = "user_id";

        String authenticateUrl = "https://api.twitter.com/oauth/authenticate";

    }

    /**
     * adjust keys
     */
    public interface AdjustKeys {
        /**
         * Two report switch keys that use the same prefix as ConfigKeys but are kept in their own
         * interface.
         */
        String adjustActivationKey = "lilith_sdk_report_adjust_activation";
        String adjustIsIndiaKey = "lilith_sdk_report_adjust_is_india";
    }

}
