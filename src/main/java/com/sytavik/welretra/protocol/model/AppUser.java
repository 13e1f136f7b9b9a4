package com.sytavik.welretra.protocol.model;

public class AppUser {
    public long userid;
    public String nickname;
    public String avatarurl;
    public String authcode;
}
