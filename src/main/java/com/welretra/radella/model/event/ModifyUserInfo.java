/*
 * Mutable holder for a UserInfoBean, which stays null until setEvent runs. The getter returns
 * whatever was last set.
 */
package com.welretra.radella.model.event;

import com.welretra.radella.model.bean.UserInfoBean;

public class ModifyUserInfo {
    private UserInfoBean event;

    public UserInfoBean getEvent() {
        return event;
    }

    public void setEvent(UserInfoBean event) {
        this.event = event;
    }
}
