/*
 * Holds the fields of one login entry, with plain getters and setters and no checks.
 */
package com.galnotra.sdk;

public class LoginInfo {
    /**
     * Numeric login type; LoginItemsProvider converts it with LoginType.parseValue to decide
     * through FeatureSwitch whether the entry is offered.
     */
    public int type;
    public String name;
    public String logo;
    public String extra;
    public String channel;
    public String label;
    public String key;

    /**
     * Leaves every field at its default: type 0 and null strings.
     */
    public LoginInfo() {
    }

    /**
     * Sets all seven fields as given, with no validation, so any of the strings may be null.
     */
    public LoginInfo(int type, String name, String logo, String extra, String channel, String label, String key) {
        this.type = type;
        this.name = name;
        this.logo = logo;
        this.extra = extra;
        this.channel = channel;
        this.label = label;
        this.key = key;

    }

    public String getName() {
        return name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;

    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getType() {
        return type;
    }
}
