/*
 * Short user profile; only thumbavatarurl is renamed, to thumbIcon, and the other annotations
 * repeat the field names.
 */
package com.sytavik.welretra.protocol.model;

import com.google.gson.annotations.SerializedName;

public class LightUserInfo {

    @SerializedName("userid")
    public long userid;

    @SerializedName("nickname")
    public String nickname;

    @SerializedName("synopsis")
    public String synopsis;

    @SerializedName("viplevel")
    public int viplevel;

    @SerializedName("thumbavatarurl")
    public String thumbIcon;
}
