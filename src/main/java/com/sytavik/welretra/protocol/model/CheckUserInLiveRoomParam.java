/*
 * Request body naming a user and a live room to check.
 */
package com.sytavik.welretra.protocol.model;

public class CheckUserInLiveRoomParam {
    public long userid;
    public long liveid;
}
