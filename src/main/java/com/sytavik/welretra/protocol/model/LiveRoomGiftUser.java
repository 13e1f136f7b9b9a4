/*
 * Holds a user's id, nickname and headicon, with no logic.
 */
package com.sytavik.welretra.protocol.model;

public class LiveRoomGiftUser {
    public long userid;
    public String nickname;
    public String headicon;
}
