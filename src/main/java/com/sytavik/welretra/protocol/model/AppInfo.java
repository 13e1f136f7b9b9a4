package com.sytavik.welretra.protocol.model;

public class AppInfo {
    public String appname;
    public String iconurl;
}
