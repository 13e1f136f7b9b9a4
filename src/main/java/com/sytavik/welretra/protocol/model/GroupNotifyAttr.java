/*
 * Plain carrier of group and user ids, display strings, and type and status codes.
 */
package com.sytavik.welretra.protocol.model;

public class GroupNotifyAttr {
    public long groupid;
    public long userid;
    public String headurl;
    public String nickname;
    public String subcontent;
    public int type;
    public int status;
}
