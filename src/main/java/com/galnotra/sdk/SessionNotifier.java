package com.galnotra.sdk;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.Map;

/**
 * The kept record of the accounts signed in on this device, read back by uid.
 */
public interface SessionNotifier {

    void updateUser(User user);

    void updateBindingInfo(UserBindingInfo info);

    /** merge adds the values to those kept; otherwise they replace them. */
    void updateUserExtra(User user, Map<String, String> extra, boolean merge);

    /** bound records the third-party login for its account; otherwise it is dropped. */
    void updateThirdPartyLoginInfo(ThirdPartyLoginInfo info, boolean bound);

    void removeBoundLoginType(long appUid, LoginType loginType);

    User getUserById(long appUid);
}
