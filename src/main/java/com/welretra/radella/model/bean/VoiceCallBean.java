/*
 * Carries the data for a voice call between two identities: the other party's id, name, avatar,
 * role id and VIP value, plus the same details for the self side. getUserAvatar, getSelfName and
 * getSelfAvatar return an empty string in place of null, while the other getters may return null.
 */
package com.welretra.radella.model.bean;

import java.io.Serializable;

public class VoiceCallBean implements Serializable {

    /**
     * vip belongs to the other party and vipSelf to the self side; both default to 0 until set.
     */
    private int vip;
    private int vipSelf;

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    /**
     * These fields are declared after getToId, which is allowed because Java resolves fields
     * regardless of their position in the class.
     */
    private String toId;
    private String userName;
    private String userAvatar;
    private String roleId;
    private String selfRoleId;
    private String selfName;
    private String selfAvatar;


    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvatar() {
        return userAvatar ==null ? "" : userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }



    public String getSelfRoleId() {
        return selfRoleId;
    }

    public void setSelfRoleId(String selfRoleId) {
        this.selfRoleId = selfRoleId;
    }

    public String getSelfName() {
        return selfName ==null ? "" : selfName;
    }

    public void setSelfName(String selfName) {
        this.selfName = selfName;
    }

    public String getSelfAvatar() {
        return selfAvatar ==null ? "" :selfAvatar;
    }

    public void setSelfAvatar(String selfAvatar) {
        this.selfAvatar = selfAvatar;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }


    public int getVipSelf() {
        return vipSelf;
    }

    public void setVipSelf(int vipSelf) {
        this.vipSelf = vipSelf;
    }
}
