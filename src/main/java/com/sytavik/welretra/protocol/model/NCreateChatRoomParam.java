/*
 * Two public strings, liveroomname and password, both null until assigned.
 */
package com.sytavik.welretra.protocol.model;

public class NCreateChatRoomParam {
    public String liveroomname;
    public String password;
}
