/*
 * An unchangeable, serializable record that ties one app account uid to one third-party sign-in:
 * the login type, the provider's open id and its access token.
 * SessionNotifier.updateThirdPartyLoginInfo takes it to record or drop that sign-in.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.common.constant.LoginType;

import java.io.Serializable;

/**
 * A third-party sign-in of an account: the provider's open id and access token.
 */
public class ThirdPartyLoginInfo implements Serializable {

    /**
     * The pair appUid and loginType is the same one that SessionNotifier.removeBoundLoginType
     * takes.
     */
    private final long appUid;
    private final LoginType loginType;
    private final String openId;
    private final String accessToken;

    public ThirdPartyLoginInfo(long appUid, LoginType loginType, String openId, String accessToken) {
        this.appUid = appUid;
        this.loginType = loginType;
        this.openId = openId;
        this.accessToken = accessToken;
    }

    public long getAppUid() {
        return appUid;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
