package com.welretra.radella.model.event;

import com.welretra.radella.model.bean.UserInfoBean;

/** Posted when another account (identity) was added, with its user info. */
public class AddAccountEvent {
    private final UserInfoBean userInfoBean;

    public AddAccountEvent(UserInfoBean userInfoBean) {
        this.userInfoBean = userInfoBean;
    }

    public UserInfoBean getUserInfoBean() {
        return userInfoBean;
    }
}
