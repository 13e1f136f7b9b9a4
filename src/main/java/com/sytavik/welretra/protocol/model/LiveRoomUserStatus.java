/*
 * A user's seat state; status is UNCONNECTED_MICPHONE (0) or CONNECTED_MICPHONE (1).
 */
package com.sytavik.welretra.protocol.model;

public class LiveRoomUserStatus {
    public static final int UNCONNECTED_MICPHONE = 0;
    public static final int CONNECTED_MICPHONE = 1;//已经连麦
    public int status;
    public long userid;
}
