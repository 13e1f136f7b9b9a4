/*
 * Request for user info by a userids string, plus how much detail to return for recommended users.
 */
package com.sytavik.welretra.protocol.model;

import com.google.gson.annotations.SerializedName;

public class UserParam {

    @SerializedName("userids")
    public String userId;

    /**
     * 是否返回相关推荐的用户信息（明细）
     * 默认为0，每天第一次为2
     * 1:不精确
     * 2:精确返回
     */
    public int giverelationusercount = 0;

}
