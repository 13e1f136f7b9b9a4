/*
 * Minimal user info for random chat: nickname, gender and user id, each bound to a JSON key of the
 * same name.
 */
package com.sytavik.welretra.protocol.model;

import com.google.gson.annotations.SerializedName;

public class RandomChatUserInfo {

    @SerializedName("nickname")
    public String nickname;
    @SerializedName("gender")
    public int gender;
    @SerializedName("userid")
    public long userid;

}
