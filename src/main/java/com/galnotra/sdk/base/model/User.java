/*
 * Holds a signed-in account: its uid, token and login type, fixed at construction, plus a name, a
 * safe flag, a device limit and a UserInfo. The four-argument constructor also records the bound
 * ids under that same login type.
 */
package com.galnotra.sdk.base.model;

import com.galnotra.sdk.common.constant.LoginType;

import java.io.Serializable;
import java.util.Map;

/**
 * A signed-in account: the uid and token the SDK server gave it and the way it signed in.
 */
public class User implements Serializable {

    /**
     * These three are final: a different uid, token or login type means a new User.
     */
    private final long appUid;
    private final String appToken;
    private final LoginType loginType;
    private String name;
    /**
     * True from the start; only setSafe turns it off.
     */
    private boolean safe = true;
    private int limitDeviceCount;
    /**
     * Public and final, so callers change the same UserInfo in place rather than replacing it.
     */
    public final UserInfo userInfo = new UserInfo();

    public User(long appUid, String appToken, LoginType loginType) {
        this.appUid = appUid;
        this.appToken = appToken;
        this.loginType = loginType;
    }

    /** The bound ids are recorded for the login type the user signed in with. */
    public User(long appUid, String appToken, LoginType loginType, Map<String, String> boundIds) {
        // The ids are copied into userInfo, so later changes to the caller's map do not reach it.
        this(appUid, appToken, loginType);
        userInfo.addBoundLoginType(loginType, boundIds);
    }

    public long getAppUid() {
        return appUid;
    }

    public String getAppToken() {
        return appToken;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSafe() {
        return safe;
    }

    public void setSafe(boolean safe) {
        this.safe = safe;
    }

    public int getLimitDeviceCount() {
        return limitDeviceCount;
    }

    public void setLimitDeviceCount(int limitDeviceCount) {
        this.limitDeviceCount = limitDeviceCount;
    }

    @Override
    public String toString() {
        // The token is left out, so printing a User does not show it.
        return "User{appUid=" + appUid + ", loginType=" + loginType + ", name=" + name + "}";
    }
}
