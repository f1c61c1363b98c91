package com.galnotra.sdk;

import android.content.Context;

import com.galnotra.sdk.common.constant.LoginType;

/**
 * The entries of the login-method list: the four methods in the order the list offers them, and
 * the entry that leads to the other methods. An entry's name is its icon (a drawable) and its
 * extra is its label, as LoginListAdapter shows them.
 */
public class LoginItemFactory {

    public static LoginInfo createPrimary() {
        return create(LoginType.TYPE_GOOGLE_LOGIN, "google", R.string.lilith_sdk_login_item_google);
    }

    public static LoginInfo createSecondary() {
        return create(LoginType.TYPE_TIKTOK_LOGIN, "tiktok", R.string.lilith_sdk_login_item_tiktok);
    }

    public static LoginInfo createTertiary() {
        return create(LoginType.TYPE_TWITTER_LOGIN, "twitter", R.string.lilith_sdk_login_item_twitter);
    }

    public static LoginInfo createQuaternary() {
        return create(LoginType.TYPE_QUICK_LOGIN, "quick", R.string.lilith_sdk_login_item_quick);
    }

    public static LoginInfo createExtra() {
        return create(LoginType.TYPE_NONE, "more", R.string.lilith_sdk_login_item_more);
    }

    private static LoginInfo create(LoginType type, String key, int labelRes) {
        Context context = SdkManager.getInstance().getContext();
        String label = context == null ? key : context.getString(labelRes);
        String icon = "lilith_sdk_login_icon_" + key;
        return new LoginInfo(type.getLoginType(), icon, icon, label, null, label, key);
    }
}
