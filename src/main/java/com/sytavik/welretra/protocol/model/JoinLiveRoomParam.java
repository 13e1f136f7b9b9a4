/*
 * Request body to join a live room, with notice text and a password.
 */
package com.sytavik.welretra.protocol.model;

public class JoinLiveRoomParam {
    public long liveid;
    public String noticecontent;
    public String password;
}
