package com.welretra.radella.model.bean;

import java.util.List;

/** A chat group with its members. */
public class GetGroupInfoBean {
    private List<UserInfoBean> members;

    public List<UserInfoBean> getMembers() {
        return members;
    }
}
