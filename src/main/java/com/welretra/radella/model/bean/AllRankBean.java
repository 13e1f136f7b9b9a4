/*
 * Holds three lists of UserInfoBean named heat, follower and post, plus a single myRank entry. As
 * a BasicBean it also carries the _links self reference and can raise data-binding notifications.
 */
package com.welretra.radella.model.bean;

import java.util.ArrayList;

public class AllRankBean extends BasicBean {


    private ArrayList<UserInfoBean> heat;
    private ArrayList<UserInfoBean> follower;
    private ArrayList<UserInfoBean> post;
    private UserInfoBean myRank;

    public ArrayList<UserInfoBean> getHeat() {
        return heat;
    }

    public void setHeat(ArrayList<UserInfoBean> heat) {
        this.heat = heat;
    }

    public ArrayList<UserInfoBean> getFollower() {
        return follower;
    }

    public void setFollower(ArrayList<UserInfoBean> follower) {
        this.follower = follower;
    }

    public ArrayList<UserInfoBean> getPost() {
        return post;
    }

    public void setPost(ArrayList<UserInfoBean> post) {
        this.post = post;
    }

    public UserInfoBean getMyRank() {
        return myRank;
    }

    public void setMyRank(UserInfoBean myRank) {
        this.myRank = myRank;
    }


}
