/*
 * Request body naming the user and the live room being left.
 */
package com.sytavik.welretra.protocol.model;

public class ExitLiveRoomParam {
    public long userid;
    public long liveid;
}
