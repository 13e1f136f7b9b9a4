/*
 * Carries a single roomid, which is zero when left unset.
 */
package com.sytavik.welretra.protocol.model;

public class ExitChatRoomParams {
    public long roomid;
}
