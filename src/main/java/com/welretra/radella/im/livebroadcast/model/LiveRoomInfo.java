/*
 * Gson model for a live room: its id, a user id and the online count.
 */
package com.welretra.radella.im.livebroadcast.model;

import com.google.gson.annotations.SerializedName;

public class LiveRoomInfo {
    @SerializedName("liveid")
    public long liveId;

    @SerializedName("userid")
    public long userId;

    @SerializedName("onlinecount")
    public int onlineCount;
}
