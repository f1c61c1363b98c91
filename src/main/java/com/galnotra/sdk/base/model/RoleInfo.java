/*
 * Holds the game's description of the role in play, filled through setters and turned into one
 * text for reports. Only the role id and the server id can be read back one by one; every other
 * field leaves the object only through toString.
 */
package com.galnotra.sdk.base.model;

import java.io.Serializable;

/**
 * The game's role the player plays, as the game reports it (LilithSDK.reportRoleInfo); the
 * reporters read it back from the account component.
 */
public class RoleInfo implements Serializable {

    /**
     * Null until the game sets it, and toString then prints "null".
     */
    private String roleId;
    private String roleName;
    /**
     * Zero until set; ids are longs and levels and balance are ints.
     */
    private long serverId;
    private String serverName;
    private long guildId;
    private String guildName;
    private int level;
    private int vipLevel;
    private int balance;
    private long createRoleTime;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    /**
     * Returns the raw server id, 0 when never set.
     */
    public long getServerIdForReport() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setGuildId(long guildId) {
        this.guildId = guildId;
    }

    public void setGuildName(String guildName) {
        this.guildName = guildName;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setCreateRoleTime(long createRoleTime) {
        this.createRoleTime = createRoleTime;
    }

    /** The role as the reporters send it ("role_info"). */
    @Override
    public String toString() {
        // Unset strings print as null and numbers as 0; with role id r1 and level 5 the text
        // begins {role_id=r1, role_name=null and carries level=5.
        return "{role_id=" + roleId + ", role_name=" + roleName + ", server_id=" + serverId
                + ", server_name=" + serverName + ", guild_id=" + guildId + ", guild_name=" + guildName
                + ", level=" + level + ", vip_level=" + vipLevel + ", balance=" + balance
                + ", create_role_time=" + createRoleTime + "}";
    }
}
