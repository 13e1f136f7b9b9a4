/*
 * Holds userid, nickname, headicon and viplevel, the same four leading fields as
 * RandomMatchResult.
 */
package com.sytavik.welretra.protocol.model;

public class RecommendUser {
    public long userid;
    public String nickname;
    public String headicon;
    public int viplevel;
}
