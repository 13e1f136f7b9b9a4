/*
 * Describes a gift, large gift or emoticon resource with its image and download URLs, size and
 * group. Equality and hashing depend only on id, so two instances with the same id count as one in
 * sets and as one key in maps.
 */
package com.sytavik.welretra.protocol.model;

import android.text.TextUtils;

public class PropInfo {

    public int id;
    public String propname;
    /**
     * 1  礼物
     * 2  大礼物
     * 3  表情
     */
    public int proptype;

    public String imgurl;   // 资源文件地址
    public long filesize;
    public int groupid;
    public String groupname; //对应表情所属包名
    /**
     * The field initializer gives 2 whenever the constructor runs and nothing overwrites it.
     */
    public int maxface=2;     // 大礼物多脸插入的最大张数
    public String filedownurl;  // 资源文件下载地址
    public String propact;  // 1 免费 2 道具(金币买)
    public String filename; // 资源名 具体是用imgurl 还是 用 filename,依应用场景的具体需求而定。

    public boolean isLocal; // 本地表情标记

    /**
     * transient leaves this flag out of Gson and Java serialization, so it only tracks local
     * download state.
     */
    public transient boolean isDownLoading;

    private int getImgUrlHash() {
        // Returns 1 for a null or empty imgurl instead of hashing it.
        return TextUtils.isEmpty(imgurl) ? 1 : imgurl.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        return object != null && object instanceof PropInfo && id == ((PropInfo) object).id;
    }

    @Override
    public int hashCode() {
        // Stays consistent with equals because it uses only id; for id 7 it returns "7".hashCode()
        // * 17.
        return String.valueOf(id).hashCode() * 17;
    }

}
