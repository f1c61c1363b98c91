/*
 * Holds the signed-in user, its binding and its role in fields that are only read and replaced
 * whole, plus a thread-safe map of string values. The SessionNotifier update methods don't touch
 * those fields: they write account records to LoginDataStore under "user_" + uid (and bindings
 * under "binding_" + uid). getUserById reads them back and prefers the in-memory user when the uid
 * matches. setUser therefore changes only memory, and updateUser changes only the stored record.
 */
package com.galnotra.sdk;

import android.content.Context;

import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Component 0: the signed-in user, its binding and a small store of values (activate_url,
 * activate_code, notify_url). It also keeps each account's record on the device (LoginDataStore),
 * so an account can be read back by uid.
 */
public class AccountComponent extends Component implements SessionNotifier {

    /**
     * volatile so a user set on one thread is seen by reads on any other without locking.
     */
    private volatile User user;
    private volatile UserBindingInfo bindingInfo;
    private volatile RoleInfo roleInfo;
    private final Map<String, String> values = new ConcurrentHashMap<>();

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    public User getUser() {
        return user;
    }

    public User getCurrentUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /** The role the game last reported (LilithSDK.reportRoleInfo). */
    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    public UserBindingInfo getBindingInfo() {
        return bindingInfo;
    }

    public void setBindingInfo(UserBindingInfo bindingInfo) {
        this.bindingInfo = bindingInfo;
    }

    public String getValue(String key) {
        return values.get(key);
    }

    public void setValue(String key, String value) {
        // ConcurrentHashMap rejects null values, so a null value removes the key rather than being
        // stored.
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public boolean hasValue(String key) {
        return values.containsKey(key);
    }

    public void removeValue(String key) {
        values.remove(key);
    }

    private Context context() {
        return SdkManager.getInstance().getContext();
    }

    /**
     * The key is built from the app uid, e.g. uid 1001 gives "user_1001", the same key getUserById
     * loads; a null user writes nothing.
     */
    private void save(User user) {
        if (user != null) {
            LoginDataStore.saveObject(context(), "user_" + user.getAppUid(), user);
        }
    }

    @Override
    public void updateUser(User user) {
        save(user);
    }

    @Override
    public void updateBindingInfo(UserBindingInfo info) {
        // The record needs the binding's user, because both keys come from that user's uid; the
        // user record is saved before the binding.
        if (info != null && info.getUser() != null) {
            save(info.getUser());
            LoginDataStore.saveObject(context(), "binding_" + info.getUser().getAppUid(), info);
        }
    }

    @Override
    public void updateUserExtra(User user, Map<String, String> extra, boolean merge) {
        // Starts from the kept record, so extras are added to what was stored; when none exists,
        // the passed user is used and then saved.
        User kept = user == null ? null : getUserById(user.getAppUid());
        if (kept == null) {
            kept = user;
        }
        if (kept != null) {
            // With merge false the existing extras are cleared first, so only the new ones remain;
            // with merge true they are added to those already kept.
            Map<String, String> values = new HashMap<>(extra);
            if (!merge) {
                kept.userInfo.getUserExtra().clear();
            }
            kept.userInfo.putUserExtra(values);
            save(kept);
        }
    }

    @Override
    public void updateThirdPartyLoginInfo(ThirdPartyLoginInfo info, boolean bound) {
        // Unlike updateUserExtra, a uid with no kept record is ignored, and nothing is saved.
        User kept = info == null ? null : getUserById(info.getAppUid());
        if (kept == null) {
            return;
        }
        // Bound stores the open_id and access_token under the login type; unbound drops that login
        // type.
        if (bound) {
            Map<String, String> ids = new HashMap<>();
            ids.put("open_id", info.getOpenId());
            ids.put("access_token", info.getAccessToken());
            kept.userInfo.addBoundLoginType(info.getLoginType(), ids);
        } else {
            kept.userInfo.removeBoundLoginType(info.getLoginType());
        }
        save(kept);
    }

    @Override
    public void removeBoundLoginType(long appUid, LoginType loginType) {
        User kept = getUserById(appUid);
        if (kept != null) {
            kept.userInfo.removeBoundLoginType(loginType);
            save(kept);
        }
    }

    /** The signed-in user when the uid is its own, else the record kept on the device, or null. */
    @Override
    public User getUserById(long appUid) {
        User current = user;
        if (current != null && current.getAppUid() == appUid) {
            return current;
        }
        // A missing record, or an object that is not a User, gives null.
        Object kept = LoginDataStore.loadObject(context(), "user_" + appUid);
        return kept instanceof User ? (User) kept : null;
    }
}
