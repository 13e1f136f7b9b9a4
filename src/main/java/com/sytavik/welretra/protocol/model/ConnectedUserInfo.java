/*
 * One microphone seat with its connected user; lockstatus takes UNLOCK, LOCK or LOCK_INVITA.
 */
package com.sytavik.welretra.protocol.model;

public class ConnectedUserInfo {
    public static final int UNLOCK = 0;
    public static final int LOCK = 1;
    public static final int LOCK_INVITA = 2;

    public int positionid;//麦位编号
    public String usernickname;//连麦观众昵称
    public String useravataurl;//连麦观众头像
    public int userid;
    public int lockstatus;
    public boolean ismute;// 是否静音
}
