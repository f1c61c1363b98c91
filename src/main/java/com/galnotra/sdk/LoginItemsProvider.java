/*
 * Builds the ordered list of login entries to show. It takes the primary entry and three fallbacks
 * from LoginItemFactory and keeps each one only when FeatureSwitch enables its login type. A
 * more-options entry is added when all four made it.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.common.constant.LoginType;

import java.util.ArrayList;

/**
 * Collects the login entries that are enabled.
 */
public class LoginItemsProvider {
    public static ArrayList<LoginInfo> getAvailableLoginItems() {
        ArrayList<LoginInfo> availableItems = new ArrayList<LoginInfo>();

        // Any exception while building the list is logged, and the entries gathered so far are
        // returned, so callers get a list, possibly empty, rather than null.
        try {
            if (FeatureSwitch.getInstance().isEnabled(SdkInfoType.TYPE_IS_VIETNAM_PB)) {
                // 越南PB包 不显示任何登陆方式
                return availableItems;
            }

            LoginInfo primary = LoginItemFactory.createPrimary(); //主入口
            // A type that parses to null leaves this entry out.
            LoginType primaryLoginType = LoginType.parseValue(primary.getType(), -1);
            if (primaryLoginType != null && FeatureSwitch.getInstance().isEnabled(primaryLoginType)) {
                availableItems.add(primary);
            }

            LoginInfo secondary = LoginItemFactory.createSecondary();//第一备选入口
            LoginType secondaryLoginType = LoginType.parseValue(secondary.getType(), -1);
            if (secondaryLoginType != null && FeatureSwitch.getInstance().isEnabled(secondaryLoginType)) {
                availableItems.add(secondary);
            }

            LoginInfo tertiary = LoginItemFactory.createTertiary();//第二备选入口
            LoginType tertiaryLoginType = LoginType.parseValue(tertiary.getType(), -1);
            if (tertiaryLoginType != null && FeatureSwitch.getInstance().isEnabled(tertiaryLoginType)) {
                availableItems.add(tertiary);
            }

            LoginInfo quaternary = LoginItemFactory.createQuaternary();//第三备选入口
            LoginType quaternaryLoginType = LoginType.parseValue(quaternary.getType(), -1);
            if (FeatureSwitch.getInstance().isEnabled(quaternaryLoginType)) {
                availableItems.add(quaternary);
            }

            // At most four entries can be added above, so this holds only when every one of them
            // is enabled; for example, three enabled types give no extra entry.
            if(availableItems.size()>=4 ){
                LoginInfo  extraEntrance = LoginItemFactory.createExtra();//更多登录方式入口
                availableItems.add(extraEntrance);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return availableItems;
    }

}
