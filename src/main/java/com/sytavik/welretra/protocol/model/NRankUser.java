/*
 * Flat user entry of userid, usernickname, thumbavatarurl, givecoin and gender, all public.
 */
package com.sytavik.welretra.protocol.model;

public class NRankUser {
    public long userid;
    public String usernickname;
    public String thumbavatarurl;
    public long givecoin;
    public int gender;
}
