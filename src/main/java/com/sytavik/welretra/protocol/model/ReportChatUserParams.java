/*
 * Parameters for reporting or banning a user in a group or chat room; type takes one of the four
 * constants and defaults to GROUP.
 */
package com.sytavik.welretra.protocol.model;

public class ReportChatUserParams {

    public static final int GROUP = 0;
    public static final int CHATROOM = 1;
    public static final int LIVECHATROOMREPORT = 2;
    public static final int LIVECHATROOM_FORBIDDEN = 3;
    public int type = GROUP;
    public long groupid;
    public int forbiddenday;
    public long userid;

}
