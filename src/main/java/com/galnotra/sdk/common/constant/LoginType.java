package com.galnotra.sdk.common.constant;

/**
 * The ways an account signs in, each sent to the server as the pair (type, auth_type); -1 stands
 * for an absent value.
 */
public enum LoginType {
    TYPE_NONE(-1, -1),
    TYPE_LILITH_LOGIN(1, 0),
    TYPE_QUICK_LOGIN(2, -1),
    TYPE_AUTO_LOGIN(3, -1),
    TYPE_GOOGLE_LOGIN(4, -1),
    TYPE_QQ_LOGIN(5, -1),
    TYPE_WECHAT_LOGIN(6, -1),
    TYPE_WEIBO_LOGIN(7, -1),
    TYPE_TWITTER_LOGIN(14, -1),
    // 15: the server exchanges TikTok's auth code (LoginResultHandler.fillLoginParams).
    TYPE_TIKTOK_LOGIN(15, -1);

    private final int loginType;
    private final int authType;

    LoginType(int loginType, int authType) {
        this.loginType = loginType;
        this.authType = authType;
    }

    public int getLoginType() {
        return loginType;
    }

    public int getAuthType() {
        return authType;
    }

    /**
     * The type whose pair matches; when the auth type on either side is -1 the type alone decides.
     * An unknown type gives TYPE_NONE.
     */
    public static LoginType parseValue(int type, int authType) {
        for (LoginType value : values()) {
            if (value.loginType == type
                    && (value.authType == authType || value.authType == -1 || authType == -1)) {
                return value;
            }
        }
        return TYPE_NONE;
    }
}
