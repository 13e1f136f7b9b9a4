/*
 * Request body carrying a live room id and a numeric type.
 */
package com.sytavik.welretra.protocol.model;

import com.google.gson.annotations.SerializedName;

public class AnchorStartVoiceLiveParam {
    @SerializedName("liveid")
    public long liveid;
    @SerializedName("type")
    public int type;
}
