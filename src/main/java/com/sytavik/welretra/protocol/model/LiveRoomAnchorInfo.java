/*
 * Flat record of a live room and its anchor, mapped by field name; here livestatus is a boolean,
 * not an int status code.
 */
package com.sytavik.welretra.protocol.model;

public class LiveRoomAnchorInfo {
    public long liveid;
    public long lotteryid;
    public String block;
    public String emoji;
    public String liveroomname;
    public long countryid;
    public String country;
    public String password;
    public long anchoruserid;
    public String anchoravatarurl;
    public String anchornickname;
    public boolean livestatus;
    public int membercount;
    public long blockid;
}
