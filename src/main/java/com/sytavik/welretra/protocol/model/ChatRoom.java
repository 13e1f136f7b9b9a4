/*
 * Plain carrier of one chat room's fields, with no logic.
 */
package com.sytavik.welretra.protocol.model;

public class ChatRoom {
    public long roomid;
    public String roomname;
    public boolean msgdisturb;
    public int membercount;
    public long owneruid;
}
