/*
 * Flat set of public fields with no methods; numeric fields default to zero and string fields to
 * null until assigned.
 */
package com.sytavik.welretra.protocol.model;

public class NChatRoom {
    public long liveid;
    public String liveroomname;
    public String country;
    public String emoji;
    public long countryid;
    public String block;
    public long blockid;
    public int livestatus;
    public int membercount;
    public long anchoruserid;
    public String anchornickname;
    public String anchoravatarurl;
    public long lotteryid;
    public String password;
}
