/*
 * Extends the shared group fields with the owner's uid, the mute setting read from msgdisturb, and
 * the announcement text.
 */
package com.sytavik.welretra.protocol.model.Qun;

import com.google.gson.annotations.SerializedName;

public class QunItemInfo extends QunBaseInfo {
    @SerializedName("owneruid")
    public long ownerUid;

    @SerializedName("msgdisturb")
    public boolean notDisturb = false;

    public String announce;
}
