/*
 * Voice and video pairs of counts, per-item coins and isopen ints, plus one givecoin.
 */
package com.sytavik.welretra.protocol.model;

public class RandomUserListPageResult {
    public int voicecount;
    public int videocount;
    public long pervoicecoin;
    public long pervideocoin;
    public long givecoin;
    public int isopenvoicechat;
    public int isopenvideochat;
}
