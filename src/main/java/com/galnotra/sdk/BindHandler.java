/*
 * Drives account login, email registration and binding, phone binding, SMS tokens and unbinding.
 * Each sender builds a parameter map and hands it to sendRequest with a numeric request id.
 * Replies are handled in onResponse, which receives that id, the request params and the extra
 * bundle. Replies to login, registration and email binding build a fresh User from the response,
 * merge in state from the user held by the AccountComponent, store it there and push it to
 * SessionNotifier. Unbind and phone-bind replies adjust bound login types instead. Each handled
 * reply ends in notifyResult, and register and unbind route their own early failures through
 * onResponse so callers get results the same way.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BindHandler extends BaseHandler {
    public static final String TAG_BIND = "BindHandler";

    /**
     * Each case checks result first; on failure the server errorCode is forwarded unchanged, and
     * ids outside the handled cases fall through to default and report nothing.
     */
    @Override
    public void onResponse(int id, Map<String, String> param, Bundle extra, boolean result,
            int errorCode, JSONObject response) {
        // Request ids: loginWithParams sends 3, registerWithParams 11, bindEmail 12, unbind 6,
        // sendSmsToken 318 and bindPhone 312.
        switch (id) {
            case 3:
            case 11:
            case 12:
                if(result) {
                    // A success reply without a body or without the request params can't be turned
                    // into a user, so it is reported as failure 10021009 instead.
                    if (response == null || param == null) {
                        notifyResult(id, false, 10021009, param);
                        return;
                    }
                    // optLong and optString give 0 and an empty string for a missing key, which
                    // the check below rejects.
                    final long appUid = response.optLong("app_uid");
                    final String appToken = response.optString("app_token");
                    Map<String, String> boundLoginIdMap = new HashMap<String, String>();
                    // uid and access_token are optional; only when both are usable does the reply
                    // also yield binding info further down.
                    final long uid = response.has("uid") ? response.optLong("uid") : 0;
                    final String accessToken = response.has("access_token") ? response.optString("access_token") : null;
                    // The response's player_id becomes the bound_id entry of the new user's
                    // bound-id map; without it the map stays empty.
                    if (response.has("player_id")) {
                        boundLoginIdMap.put("bound_id", response.optString("player_id"));
                    }
                    // No user can be built without an app token and a positive app uid, so failure
                    // 10021010 is reported; for example a reply lacking app_uid gives 0 here and
                    // fails.
                    if (TextUtils.isEmpty(appToken) || appUid <= 0) {
                        notifyResult(id, false, 10021010, param);
                        return ;
                    }
                    // Both values arrive as decimal strings in the request params; a missing key
                    // gives -1, while a non-numeric value makes parseInt throw out of onResponse.
                    int type = param.containsKey("type") ? Integer.parseInt(param.get("type")) : -1;
                    int authType = param.containsKey("auth_type") ? Integer.parseInt(param.get("auth_type")) : -1;
                    if (id == 12 && type == 0) { // type 0 is sent on as type 1 with auth type 0
                        type = 1;
                        authType = 0;
                    }
                    Bundle userExtra = new Bundle();
                    String userName = null;
                    ThirdPartyLoginInfo tpLoginInfo = null;
                    // extra is the bundle sent with the request; register, for instance, puts the
                    // email there as user_name.
                    if (extra != null) {
                        if (extra.containsKey("user_name")) {
                            userName = extra.getString("user_name");
                        }
                        // Third-party info is built only when both the open id and its access
                        // token are present, and it is pushed to the notifier near the end.
                        if (extra.containsKey("third_party_open_id") && extra.containsKey("third_party_access_token")) {
                            tpLoginInfo = new ThirdPartyLoginInfo(appUid, 
                                    LoginType.parseValue(type, authType),
                                    extra.getString("third_party_open_id"),
                                    extra.getString("third_party_access_token"));
                        }
                        // Entries are copied into a fresh bundle, so userExtra is empty rather
                        // than null when the request carried none.
                        if (extra.containsKey("user_extra")) {
                            Bundle sUserExtra = extra.getBundle("user_extra");
                            if (sUserExtra != null && !sUserExtra.isEmpty()) {
                                userExtra.putAll(sUserExtra);
                            }
                        }
                    }
                    User user = new User(appUid, appToken,
                            LoginType.parseValue(type, authType), boundLoginIdMap);
                    user.setName(userName);

                    // The held user may carry fields this reply lacks: the safe flag, device
                    // limit, bound types, IP, identified and new-registration flags are copied
                    // from it so replacing the user keeps them.
                    AccountComponent am = (AccountComponent) SdkManager.getInstance().getManager(ManagerCenter.COMPONENT_USER);
                    User memUser = am.getUser();
                    if (memUser != null) {
                        user.setSafe(memUser.isSafe());
                        user.setLimitDeviceCount(memUser.getLimitDeviceCount());
                        user.userInfo.addBoundLoginTypes(memUser.userInfo.getBoundInfoMap());
                        user.userInfo.setIp(memUser.userInfo.getIp());
                        user.userInfo.setIdentified(memUser.userInfo.isIdentified());
                        user.userInfo.setNewReg(memUser.userInfo.isNewReg());
                    }
                    // Facebook and Google nicknames are stored whenever the key exists, even when
                    // its value is empty.
                    if (response.has("fb_nickname")) {
                        String fbNickName = response.optString("fb_nickname");
                        user.userInfo.setBindFaceBookName(fbNickName);
                    }
                    if (response.has("gpl_nickname")) {
                        String gplNickName = response.optString("gpl_nickname");
                        user.userInfo.setBindGoogleName(gplNickName);
                    }
                    // QQ, WeChat and Weibo nicknames are used only when non-empty; remove-then-add
                    // replaces any entry for that type merged in from the held user with one
                    // holding the nickname as bound_id.
                    String qqName = response.optString("qq_nickname");
                    String wechatName = response.optString("wx_nickname");
                    String weiboName = response.optString("wb_nickname");
                    if (!TextUtils.isEmpty(qqName)) {
                        HashMap<String,String> qqIdMap = new HashMap<>();
                        qqIdMap.put("bound_id",qqName);
                        user.userInfo.removeBoundLoginType(LoginType.TYPE_QQ_LOGIN);
                        user.userInfo.addBoundLoginType(LoginType.TYPE_QQ_LOGIN,qqIdMap);
                    }
                    if (!TextUtils.isEmpty(wechatName)) {
                        HashMap<String,String> wxIdMap = new HashMap<>();
                        wxIdMap.put("bound_id",wechatName);
                        user.userInfo.removeBoundLoginType(LoginType.TYPE_WECHAT_LOGIN);
                        user.userInfo.addBoundLoginType(LoginType.TYPE_WECHAT_LOGIN,wxIdMap);
                    }
                    if (!TextUtils.isEmpty(weiboName)) {
                        HashMap<String,String> wbIdMap = new HashMap<>();
                        wbIdMap.put("bound_id",weiboName);
                        user.userInfo.removeBoundLoginType(LoginType.TYPE_WEIBO_LOGIN);
                        user.userInfo.addBoundLoginType(LoginType.TYPE_WEIBO_LOGIN,wbIdMap);
                    }
                    // For an email bind whose type is 1, including type 0 remapped above, the
                    // email sent as player_id in the request params becomes the bound email.
                    if (id == 12 && type == 1) {
                        user.userInfo.setBindEmail(param.get("player_id"));
                    }
                    user.userInfo.putUserExtra(userExtra);

                    // The user is stored in the account component before any notifier call below.
                    am.setUser(user);

                    SessionNotifier sm = (SessionNotifier) SdkManager.getInstance().getNotifier(ManagerCenter.COMPONENT_USER);
                    // Binding info is kept only when the reply has a positive uid and a non-empty
                    // access token, and then user state is refreshed too; otherwise the notifier
                    // only receives the new user.
                    if (uid > 0 && !TextUtils.isEmpty(accessToken)) {
                        UserBindingInfo info = new UserBindingInfo(user);
                        info.setUid(uid);
                        info.setAccessToken(accessToken);
                        am.setBindingInfo(info);
                        sm.updateBindingInfo(info);
                        SdkManager.getInstance().refreshUserState();
                    } else {
                        sm.updateUser(user);
                    }
                    // The extra copied in above is read back as a map and pushed only when it has
                    // entries.
                    Map<String, String> tmpUserExtra = user.userInfo.getUserExtra();
                    if (tmpUserExtra != null && !tmpUserExtra.isEmpty()) {
                        sm.updateUserExtra(user, tmpUserExtra, true);
                    }
                    if (tpLoginInfo != null) {
                        sm.updateThirdPartyLoginInfo(tpLoginInfo, true);
                    }
                    // appUid is remembered as last_login_ID in the preferences named by
                    // lastLoginAccountKey; apply writes to disk asynchronously.
                    SharedPreferences sp = SdkManager.getInstance().getSharedPreferences(SdkConstants.PrefKeys.lastLoginAccountKey, Activity.MODE_PRIVATE);
                    if (sp != null) {
                        sp.edit().putLong("last_login_ID", appUid).apply();
                    }
                    notifyResult(id, true, 0, param, response);
                } else {
                    // Failures are logged with the raw response, which may be null, and passed on
                    // with the server errorCode and response.
                    LLog.re(TAG_BIND, "bind failed . errorInfo-->" + response);
                    notifyResult(id, false, errorCode, param, response);
                }
                break;
            // Unbind reply: validated like the login case, but the new user gets no bound-id map
            // and takes only user extra, bound types and the identified flag from the held user.
            case 6:
                if (result) {
                    if (response == null || param == null) {
                        notifyResult(id, false, 10021009, param);
                        return;
                    }
                    long appUid = response.optLong("app_uid");
                    String appToken = response.optString("app_token");
                    long uid = response.has("uid") ? response.optLong("uid") : 0;
                    String accessToken = response.has("access_token") ? response.optString("access_token") : null;
                    if (TextUtils.isEmpty(appToken) || appUid <= 0) {
                        notifyResult(id, false, 10021010, param);
                        return ;
                    }
                    int type = param.containsKey("type") ? Integer.parseInt(param.get("type")) : -1;
                    int authType = param.containsKey("auth_type") ? Integer.parseInt(param.get("auth_type")) : -1;
                    // The login type is parsed once and used both to build the user and to drop
                    // the unbound type.
                    LoginType loginType = LoginType.parseValue(type, authType);
                    User user = new User(appUid, appToken, LoginType.parseValue(type, authType));

                    AccountComponent am = (AccountComponent) SdkManager.getInstance().getManager(ManagerCenter.COMPONENT_USER);
                    User memUser = am.getUser();
                    if (memUser != null) {
                        user.userInfo.putUserExtra(memUser.userInfo.getUserExtra());
                        user.userInfo.addBoundLoginTypes(memUser.userInfo.getBoundInfoMap());
                        user.userInfo.setIdentified(memUser.userInfo.isIdentified());
                    }
                    am.setUser(user);
                    // Removal comes after the held user's bound types were merged in; done
                    // earlier, that merge would bring the unbound type back.
                    user.userInfo.removeBoundLoginType(loginType);

                    SessionNotifier sm = (SessionNotifier) SdkManager.getInstance().getNotifier(ManagerCenter.COMPONENT_USER);
                    if (uid > 0 && !TextUtils.isEmpty(accessToken)) {
                        UserBindingInfo info = new UserBindingInfo(user);
                        info.setUid(uid);
                        info.setAccessToken(accessToken);
                        am.setBindingInfo(info);
                        sm.updateBindingInfo(info);
                    } else {
                        sm.updateUser(user);
                    }
                    // The notifier is told which type was removed for this app uid, whichever
                    // branch ran above.
                    sm.removeBoundLoginType(user.getAppUid(), loginType);
                    notifyResult(id, true, 0, param);
                } else {
                    notifyResult(id, false, errorCode, param);
                }
                break;
            // SMS token reply: success passes the sms_token string as the result instead of a
            // code; a reply without that key gives an empty string.
            case 318:
                if (result) {
                    if (response == null) {
                        notifyResult(id, false, 10021009, param);
                        return;
                    }
                    notifyResult(id, true, response.optString("sms_token"), param);
                } else {
                    notifyResult(id, false, errorCode, param);
                }
                break;
            // Phone bind reply: instead of building a new user it adds the bound type to the held
            // one, and fails with 10020013 when none is held.
            case 312:
                if(result) {
                    if (response == null || param == null) {
                        notifyResult(id, false, 10021009, param);
                        return;
                    }
                    AccountComponent am = (AccountComponent) SdkManager.getInstance().getManager(ManagerCenter.COMPONENT_USER);
                    User user = am.getUser();
                    if (user == null) {
                        notifyResult(id, false, 10020013, param, response);
                        return;
                    }
                    String type = param.get("type");
                    if (!TextUtils.isEmpty(type)) {
                        // Only the type is sent, so auth type -1 is used; an empty or missing type
                        // leaves the bound types unchanged, and a non-numeric one throws.
                        user.userInfo.addBoundLoginType(LoginType.parseValue(Integer.parseInt(type), -1));
                    }
                    am.setUser(user);
                    notifyResult(id, true, 0, param, response);
                } else {
                    LLog.re(TAG_BIND, "bind failed . errorInfo-->" + response);
                    notifyResult(id, false, errorCode, param, response);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A null login type fails at once through onResponse with 10021002 and no params; with no held
     * user it fails with 10020013; otherwise the held app uid and token are added and the request
     * is sent directly rather than through RequestExecutor.
     */
    public void unbind(LoginType loginType, Bundle extra) {
        if (loginType == null) {
            onResponse(6, null, extra, false, 10021002, null);
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("type", String.valueOf(loginType.getLoginType()));
        param.put("auth_type", String.valueOf(loginType.getAuthType()));
        SdkManager.getInstance().addCommonParams(param);
        AccountComponent am = (AccountComponent) SdkManager.getInstance().getManager(ManagerCenter.COMPONENT_USER);
        User user = am.getUser();
        if (user == null) {
            onResponse(6, param, extra, false, 10020013, null);
        } else {
            param.put("app_uid", String.valueOf(user.getAppUid()));
            param.put("app_token", user.getAppToken());
            sendRequest(6, param, extra);
        }
    }

    /**
     * Registers an email account by sending a login request flagged is_reg=1 with the SDK's own
     * account login type; an empty email or password fails with 10021002.
     */
    public void register(String email, String password, Bundle extra) {
        Map<String, String> param = null;
        int errorCode = 10021002;
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
            param = new HashMap<>();
            param.put("player_id", email);
            // Only a hash of the password with a fixed suffix appended goes into the params.
            param.put("pass", HashUtil.hash(password + "PassHandler"));
            param.put("is_reg", "1");
            param.put("type", LoginType.TYPE_LILITH_LOGIN.getLoginType() + "");
            param.put("auth_type", LoginType.TYPE_LILITH_LOGIN.getAuthType() + "");
            AccountComponent am = (AccountComponent) SdkManager.getInstance().getManager(ManagerCenter.COMPONENT_USER);
            User user = am.getUser();
            // A held user is required, since its app uid and token go with the request; without
            // one, failure 10020013 follows.
            if (user != null) {
                param.put("app_uid", user.getAppUid() + "");
                param.put("app_token", user.getAppToken());
                Bundle newExtra = new Bundle();
                // user_name is set before the caller's extra is merged, so a user_name already in
                // extra overrides the email.
                newExtra.putString("user_name", email);
                if (extra != null) {
                    newExtra.putAll(extra);
                }
                loginWithParams(param, newExtra);
                return;
            }
            errorCode = 10020013;
        }
        // Reached on empty input, with null params and 10021002, or with no held user, with filled
        // params and 10020013; both are reported as id 3 failures.
        onResponse(3, param, extra, false, errorCode, null);
    }

    /**
     * Sends straight away as id 318 with a copy of args, without common params or extra.
     */
    public void sendSmsToken(Map<String,String> args){
        Map<String, String> param = new HashMap<>();
        if(args!=null){
            param.putAll(args);
        }
        sendRequest(318,param);
    }

    public void bindEmail(Map<String,String> args,Bundle extra){
        final Map<String, String> param = new HashMap<>();
        // Common params go in first and args second, so an args key with the same name overrides
        // the common value.
        SdkManager.getInstance().addCommonParams(param);
        if(args!=null){
            param.putAll(args);
        }
        // The send waits until RequestExecutor runs this Runnable, which captures param and extra.
        RequestExecutor.execute(param, SdkManager.getInstance().getContext(), new Runnable() {
            @Override
            public void run() {
                sendRequest(12,param,extra);
            }
        });
    }

    /**
     * Same flow as bindEmail with id 3; register funnels its request through here.
     */
    public void loginWithParams(Map<String,String> args,Bundle extra){
        final Map<String, String> param = new HashMap<>();
        SdkManager.getInstance().addCommonParams(param);
        if(args!=null){
            param.putAll(args);
        }
        RequestExecutor.execute(param, SdkManager.getInstance().getContext(), new Runnable() {
            @Override
            public void run() {
                sendRequest(3,param,extra);
            }
        });
    }

    /**
     * Same flow with id 11, whose reply is handled like a login.
     */
    public void registerWithParams(Map<String,String> args,Bundle extra){
        final Map<String,String> param = new HashMap<>();
        SdkManager.getInstance().addCommonParams(param);
        if(args!=null){
            param.putAll(args);
        }
        RequestExecutor.execute(param, SdkManager.getInstance().getContext(), new Runnable() {
            @Override
            public void run() {
                sendRequest(11,param,extra);
            }
        });
    }

    /**
     * Same flow with id 312; its reply updates the held user's bound types rather than replacing
     * the user.
     */
    public void bindPhone(Map<String,String> args,Bundle extra){
        final Map<String,String> param = new HashMap<>();
        SdkManager.getInstance().addCommonParams(param);
        if(args!=null){
            param.putAll(args);
        }
        RequestExecutor.execute(param, SdkManager.getInstance().getContext(), new Runnable() {
            @Override
            public void run() {
                sendRequest(312,param,extra);
            }
        });
    }
}
