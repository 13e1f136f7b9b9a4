/*
 * Plain carrier of one user's fields; age is a string, while ids and counts are longs.
 */
package com.sytavik.welretra.protocol.model;

public class BaseUser {
    public long userid;
    public String nickname;
    public String headicon;
    public int gender;
    public String age;
    public String country;
    public String synopsis;
    public long fanscount;
}
