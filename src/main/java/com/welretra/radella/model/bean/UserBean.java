/*
 * Holds a user's token, ids, cooperator, VIP level, identity count and phone number as an
 * observable bean for Android data binding. Only setPrivateIdentityCount notifies observers; every
 * other setter changes state silently, so only that change reaches bound observers on its own.
 */
package com.welretra.radella.model.bean;

import android.databinding.BaseObservable;

public class UserBean extends BaseObservable {

    private CooperatorBean cooperator;
    private String token;
    private String id;
    private String identityId;
    /**
     * Defaults to false, so a bean that never had the value set reads as a tour not yet completed.
     */
    private boolean tourCompleted = false;
    private int vipLevel;

    private int privateIdentityCount;

    private String phoneNumber;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public CooperatorBean getCooperator() {
        return cooperator;
    }

    public void setCooperator(CooperatorBean cooperator) {
        this.cooperator = cooperator;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdentityId() {
        return identityId;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public boolean getTourCompleted() {
        return tourCompleted;
    }

    public void setTourCompleted(boolean tourCompleted) {
        this.tourCompleted = tourCompleted;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public int getMaxtAccountNumber() {
        // Maps the VIP level to an account limit: 0 gives 3, 1 gives 5, and any other level n
        // gives n + 4, so level 2 gives 6 and level 3 gives 7.
        return vipLevel == 0 ? 3 : (vipLevel == 1 ? 5 : vipLevel + 5 - 1);
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getPrivateIdentityCount() {
        return privateIdentityCount;
    }

    public void setPrivateIdentityCount(int privateIdentityCount) {
        this.privateIdentityCount = privateIdentityCount;
        // Fires a change for data-binding property id 96 so observers bound to it re-read the
        // value after it is stored.
        notifyPropertyChanged(96);
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public String toString() {
        return "UserBean{" +
                "cooperator=" + cooperator +
                ", token='" + token + '\'' +
                ", id='" + id + '\'' +
                ", identityId='" + identityId + '\'' +
                ", vipLevel=" + vipLevel +
                ", tourCompleted=" + tourCompleted +
                ", privateIdentityCount=" + privateIdentityCount +
                ", phoneNumber='" + phoneNumber + '\'' +
                '}';
    }
}
