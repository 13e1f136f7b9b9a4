/*
 * Request body for an anchor action on a seat in a live room; type takes one of the six constants,
 * and positionid defaults to 0 when not set.
 */
package com.sytavik.welretra.protocol.model;

import com.google.gson.annotations.SerializedName;

public class AnchorActionParam {
    public static final int REMOVE = 1;
    public static final int MUTE = 2;
    public static final int UNMUTE = 3;
    public static final int LOCKED = 4;
    public static final int UNLOCK = 5;
    public static final int LOCK_AND_INVITE = 6;

    @SerializedName("liveid")
    public long liveid;
    @SerializedName("positionid")
    public int positionid = 0;
    @SerializedName("type")
    public int type;
    @SerializedName("userid")
    public long userid;

}
