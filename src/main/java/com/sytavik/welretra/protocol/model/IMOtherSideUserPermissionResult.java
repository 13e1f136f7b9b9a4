package com.sytavik.welretra.protocol.model;

public class IMOtherSideUserPermissionResult {
    public long userid;
    public int permissioncode;
    public boolean isblock;
    public boolean canchat;
    public int relationtype;
}
