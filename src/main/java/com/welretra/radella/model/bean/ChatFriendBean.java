/*
 * Carries a list of UserInfoOtherBean entries, passed to the constructor or set later, and is
 * Serializable so the list can go wherever Java serialization is required.
 */
package com.welretra.radella.model.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ChatFriendBean implements Serializable{

    private ArrayList<UserInfoOtherBean> userInfos;
    public ChatFriendBean() {
    }

    public ChatFriendBean(ArrayList<UserInfoOtherBean> userInfos) {
        this.userInfos = userInfos;
    }

    public ArrayList<UserInfoOtherBean> getUserInfos() {
        return userInfos;
    }

    public void setUserInfos(ArrayList<UserInfoOtherBean> userInfos) {
        this.userInfos = userInfos;
    }
}
