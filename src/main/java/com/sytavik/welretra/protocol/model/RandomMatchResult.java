/*
 * Holds userid, nickname, headicon, viplevel and a conversationid string as public fields.
 */
package com.sytavik.welretra.protocol.model;

public class RandomMatchResult {
    public long userid;
    public String nickname;
    public String headicon;
    public int viplevel;
    public String conversationid;
}
