package com.galnotra.sdk;

import android.app.Activity;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.base.strategy.login.DefaultLoginStrategy;
import com.galnotra.sdk.base.strategy.login.google.GoogleLoginStrategy;
import com.galnotra.sdk.base.strategy.login.tiktok.TikTokLoginStrategy;
import com.galnotra.sdk.base.strategy.login.twitter.TwitterLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.AppUtils;

/**
 * Answers whether a feature of the SDK is on. Debug comes from the runtime's settings (so a run
 * can turn it on); the other flags from their bool settings.
 */
public class FeatureSwitch {

    private static final FeatureSwitch INSTANCE = new FeatureSwitch();

    public static FeatureSwitch getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled(SdkInfoType type) {
        SdkManager manager = SdkManager.getInstance();
        if (type == SdkInfoType.TYPE_DEBUG) {
            return manager.getConfig() != null && manager.getConfig().isSDKDebug();
        }
        return Boolean.TRUE.equals(AppUtils.getConfigValue(manager.getContext(), type.configKey, false));
    }

    /** A login method is offered when its switcher setting (lilith_sdk_switcher_login_*) is on. */
    public boolean isEnabled(LoginType type) {
        String key = null;
        if (type != null) {
            switch (type) {
                case TYPE_LILITH_LOGIN:
                    key = SdkConstants.ConfigKeys.switcherLoginLilith;
                    break;
                case TYPE_QUICK_LOGIN:
                    key = SdkConstants.ConfigKeys.switcherLoginQuick;
                    break;
                case TYPE_AUTO_LOGIN:
                    key = SdkConstants.ConfigKeys.switcherLoginAuto;
                    break;
                case TYPE_GOOGLE_LOGIN:
                    key = SdkConstants.ConfigKeys.switcherLoginGoogle;
                    break;
                case TYPE_TIKTOK_LOGIN:
                    key = SdkConstants.ConfigKeys.switcherLoginTiktok;
                    break;
                case TYPE_TWITTER_LOGIN:
                    key = SdkConstants.ConfigKeys.switcherLoginTwitter;
                    break;
                case TYPE_QQ_LOGIN:
                    key = SdkConstants.ConfigKeys.switcherLoginQq;
                    break;
                case TYPE_WECHAT_LOGIN:
                    key = SdkConstants.ConfigKeys.switcherLoginWechat;
                    break;
                case TYPE_WEIBO_LOGIN:
                    key = SdkConstants.ConfigKeys.switcherLoginWeibo;
                    break;
                default:
                    break;
            }
        }
        return key != null && Boolean.TRUE.equals(AppUtils.getConfigValue(SdkManager.getInstance().getContext(), key, false));
    }

    /**
     * The strategy that signs in the given way: the SDK's own auto and quick logins, Google,
     * TikTok and Twitter; null for a way this build has no strategy for.
     */
    public BaseLoginStrategy createLoginStrategy(Activity activity, LoginType type, BaseLoginStrategy.LoginCallback callback) {
        if (type == LoginType.TYPE_AUTO_LOGIN || type == LoginType.TYPE_QUICK_LOGIN) {
            return new DefaultLoginStrategy(activity, type, callback);
        }
        if (type == LoginType.TYPE_GOOGLE_LOGIN) {
            return new GoogleLoginStrategy(activity, type, callback);
        }
        if (type == LoginType.TYPE_TIKTOK_LOGIN) {
            return new TikTokLoginStrategy(activity, type, callback);
        }
        if (type == LoginType.TYPE_TWITTER_LOGIN) {
            return new TwitterLoginStrategy(activity, type, callback);
        }
        return null;
    }
}
