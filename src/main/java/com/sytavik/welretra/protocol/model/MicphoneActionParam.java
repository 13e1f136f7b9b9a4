/*
 * Request body for a microphone seat action; type takes one of the four constants, and since
 * CONNECTED is 0, an unset type reads as CONNECTED.
 */
package com.sytavik.welretra.protocol.model;

import com.google.gson.annotations.SerializedName;

public class MicphoneActionParam {
    public static final int CONNECTED = 0;
    public static final int EXITCONNECT = 1;
    public static final int INVIVATATIONCONNECT = 2;
    public static final int REFUSE=3;

    @SerializedName("liveid")
    public long liveid;
    @SerializedName("positionid")
    public int positionid;
    @SerializedName("type")
    public int type;
    @SerializedName("userid")
    public long userid;
}
