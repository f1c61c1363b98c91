/*
 * Pairs a fixed User with the uid and access token of the account it is bound to, and is the form
 * SessionNotifier.updateBindingInfo takes.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.model.User;

import java.io.Serializable;

/**
 * The account a user is bound to: its uid and access token.
 */
public class UserBindingInfo implements Serializable {

    private final User user;
    /**
     * Until the setters run, uid is 0 and the token null.
     */
    private long uid;
    private String accessToken;

    public UserBindingInfo(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
