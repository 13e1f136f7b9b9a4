/*
 * Gson model pairing a live room id with its current online count.
 */
package com.welretra.radella.im.livebroadcast.model;

import com.google.gson.annotations.SerializedName;

public class LiveOnlineCount {

    @SerializedName("liveid")
    public long liveId;

    @SerializedName("onlinecount")
    public int onlineCount;
}
