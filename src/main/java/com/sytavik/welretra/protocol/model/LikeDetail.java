/*
 * Holds a user's id, nickname, headicon, createtime and viplevel.
 */
package com.sytavik.welretra.protocol.model;

public class LikeDetail {
    public long userid;
    public String nickname;
    public String headicon;
    public long createtime;
    public int viplevel;
}
