/*
 * Six numeric counters from likecount to friendrequestcount plus three boolean has-flags, all zero
 * or false until set.
 */
package com.sytavik.welretra.protocol.model;

public class RTMsg {
    public int likecount;
    public int commentcount;
    public int atcount;
    public long rewardcoincount;
    public int followercount;
    public int friendrequestcount;
    public boolean hasfollowpost;
    public boolean hasnewfriend;
    public boolean hasnotice;
}
