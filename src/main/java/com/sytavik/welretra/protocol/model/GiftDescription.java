/*
 * Gift catalogue entry; the JSON keys pic and id map to iconUr and identifier, and the other
 * fields map by their own names.
 */
package com.sytavik.welretra.protocol.model;

import com.google.gson.annotations.SerializedName;

public class GiftDescription {
    public String desc; // 礼物描述
    public String effectPic; // 全屏礼物展示地址
    public int giveCoin; // 单个金币值
    public int effectLevel; // 展示等级
    public String name;

    @SerializedName("pic")
    public String iconUr; // icon

    @SerializedName("id")
    public long identifier; // 礼物id
}
