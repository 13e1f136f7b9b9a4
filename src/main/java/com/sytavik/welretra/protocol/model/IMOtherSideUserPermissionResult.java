/*
 * Holds a userid's permission code and text, block and chat flags and a relationtype.
 */
package com.sytavik.welretra.protocol.model;

public class IMOtherSideUserPermissionResult {
    public long userid;
    public int permissioncode;
    public String permissioninfo;
    public boolean isblock;
    public boolean canchat;
    public int relationtype;
}
