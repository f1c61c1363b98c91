/*
 * Keeps an account's bound login types, each with its own map of ids, beside the state flags,
 * bound names and the extras the game passes. Bound types keep the order they were first added,
 * and the getters give out the live maps rather than copies.
 */
package com.galnotra.sdk.base.model;

import android.os.Bundle;

import com.galnotra.sdk.common.constant.LoginType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the SDK knows of an account beside its uid and token: the login types bound to it, each
 * with its ids, its state flags, bound names and the extra values the game gave.
 */
public class UserInfo implements Serializable {

    /**
     * A LinkedHashMap keeps the order types were first added; putting a type again replaces its
     * ids but keeps its place.
     */
    private final LinkedHashMap<LoginType, HashMap<String, String>> boundInfoMap = new LinkedHashMap<>();
    /**
     * Only string values go in, from either putUserExtra.
     */
    private final HashMap<String, String> userExtra = new HashMap<>();
    private String ip;
    private boolean identified;
    private boolean newReg;
    private boolean abusePrevented;
    private String bindFaceBookName;
    private String bindGoogleName;
    private String bindEmail;

    /**
     * The live map: changes through it change this object.
     */
    public Map<LoginType, HashMap<String, String>> getBoundInfoMap() {
        return boundInfoMap;
    }

    /**
     * Adds every entry of the argument, replacing the ids of any type already bound; the inner
     * maps are stored as given, not copied.
     */
    public void addBoundLoginTypes(Map<LoginType, HashMap<String, String>> bound) {
        if (bound != null) {
            boundInfoMap.putAll(bound);
        }
    }

    /**
     * The ids are copied, and null gives an empty map; an entry already bound for that type is
     * replaced.
     */
    public void addBoundLoginType(LoginType loginType, Map<String, String> ids) {
        if (loginType != null) {
            boundInfoMap.put(loginType, ids == null ? new HashMap<String, String>() : new HashMap<>(ids));
        }
    }

    /**
     * Unlike the two-argument form, this never overwrites ids already held for the type.
     */
    public void addBoundLoginType(LoginType loginType) {
        if (loginType != null && !boundInfoMap.containsKey(loginType)) {
            addBoundLoginType(loginType, null);
        }
    }

    /**
     * Removing a type that is not bound changes nothing.
     */
    public void removeBoundLoginType(LoginType loginType) {
        boundInfoMap.remove(loginType);
    }

    public boolean containsLoginType(LoginType loginType) {
        return boundInfoMap.containsKey(loginType);
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public boolean isIdentified() {
        return identified;
    }

    public void setIdentified(boolean identified) {
        this.identified = identified;
    }

    public boolean isNewReg() {
        return newReg;
    }

    public void setNewReg(boolean newReg) {
        this.newReg = newReg;
    }

    public boolean isAbusePrevented() {
        return abusePrevented;
    }

    public void setAbusePrevented(boolean abusePrevented) {
        this.abusePrevented = abusePrevented;
    }

    public void setBindFaceBookName(String name) {
        this.bindFaceBookName = name;
    }

    public void setBindGoogleName(String name) {
        this.bindGoogleName = name;
    }

    public String getBindEmail() {
        return bindEmail;
    }

    public void setBindEmail(String email) {
        this.bindEmail = email;
    }

    /** The account's open id, when its extras carry one ("open_id"); reports fall back to app id and uid. */
    public String getOpen_id() {
        // Null when the extras carry no such key.
        return userExtra.get("open_id");
    }

    public Map<String, String> getUserExtra() {
        return userExtra;
    }

    /** Only the bundle's string values are kept. */
    public void putUserExtra(Bundle extra) {
        // A null bundle adds nothing.
        if (extra == null) {
            return;
        }
        for (String key : extra.keySet()) {
            Object value = extra.get(key);
            // Values that are not strings, such as an int or a nested bundle, are skipped.
            if (value instanceof String) {
                userExtra.put(key, (String) value);
            }
        }
    }

    public void putUserExtra(Map<String, String> extra) {
        if (extra != null) {
            // Keys already present get the new value.
            userExtra.putAll(extra);
        }
    }
}
