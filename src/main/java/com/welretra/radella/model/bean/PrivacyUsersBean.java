/*
 * Serializable pair of a count and a list of user identities; count is stored on its own and is
 * not derived from the list size.
 */
package com.welretra.radella.model.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PrivacyUsersBean implements Serializable {
    private int count;
    private ArrayList<UserInfoBean> identities;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<UserInfoBean> getIdentities() {
        return identities;
    }

    public void setIdentities(ArrayList<UserInfoBean> identities) {
        this.identities = identities;
    }
}
