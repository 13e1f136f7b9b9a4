/*
 * Carries a partial group update. Each modify method writes the new value into the inherited field
 * and sets its bit in modifiedFlag, which is sent as modifymask so the receiver can tell which
 * fields to apply. Bits build up across calls until resetModifiedFlag clears them, so an instance
 * reused without a reset sends the earlier bits again.
 */
package com.sytavik.welretra.protocol.model.Qun;

import com.google.gson.annotations.SerializedName;

public class QunModifiedInfo extends QunItemInfo {
    /**
     * Each flag takes its own bit, from 1 up to 256, so flags combine with | without overlap.
     */
    public static final int ModifyFlagName = 1;
    public static final int ModifyFlagHeadUrl = 1 << 1;
    public static final int ModifyFlagThumbHeadUrl = 1 << 2;
    public static final int ModifyFlagLatitude = 1 << 3;
    public static final int ModifyFlagLocation = 1 << 4;
    public static final int ModifyFlagLongitude = 1 << 5;
    public static final int ModifyFlagAnnouce = 1 << 6;
    public static final int ModifyFlagAuthority = 1 << 7;
    public static final int ModifyFlagNotDisturb = 1 << 8;

    @SerializedName("modifymask")
    public int modifiedFlag;

    public QunModifiedInfo resetModifiedFlag() {
        this.modifiedFlag = 0;
        return this;
    }

    private QunModifiedInfo addModifyFlag(int flag) {
        this.modifiedFlag |= flag;
        return this;
    }

    public boolean containsModifiedFlag(int flag) {
        // True when any bit of flag is set, not all of them. For a mask of 40 from
        // modifyLocation(lat, lng), asking with ModifyFlagLatitude | ModifyFlagName gives true.
        return (flag & modifiedFlag) != 0;
    }

    public void modifyLocation(double lat, double lng) {
        this.latitude = lat;
        this.longitude = lng;
        addModifyFlag(ModifyFlagLatitude | ModifyFlagLongitude);
    }

    public void modifyAuthority(int auth) {
        this.authority = auth;
        addModifyFlag(ModifyFlagAuthority);
    }

    public void modifyName(String name) {
        groupname = name;
        addModifyFlag(ModifyFlagName);
    }

    public void modifyPortrait(String headUrl, String thumbHeadUrl) {
        groupheadurl = headUrl;
        groupthumbheadurl = thumbHeadUrl;
        addModifyFlag(ModifyFlagHeadUrl | ModifyFlagThumbHeadUrl);
    }

    public void modifyLocation(String location) {
        this.location = location;
        addModifyFlag(ModifyFlagLocation);
    }

    public void moidfyNotDisturb(boolean value) {
        notDisturb = value;
        addModifyFlag(ModifyFlagNotDisturb);
    }

    public void moidifyAnnounce(String ancent){
        this.announce=ancent;
        addModifyFlag(ModifyFlagAnnouce);
    }
}
