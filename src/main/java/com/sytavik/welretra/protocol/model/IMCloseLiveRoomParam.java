/*
 * Carries a liveid with user, position and type fields; the one-argument constructor leaves those
 * zero.
 */
package com.sytavik.welretra.protocol.model;

public class IMCloseLiveRoomParam {
    public long liveid;
    public long userid;
    public int positionid;
    public int type;

    public IMCloseLiveRoomParam() {
    }

    public IMCloseLiveRoomParam(long liveid) {
        this.liveid = liveid;
    }
}
