/*
 * Holds postid, an int type, contentnum and a thumbimageurl; UserWithQuickView lists these.
 */
package com.sytavik.welretra.protocol.model;

public class PostSnapshotInfo {
    public long postid;
    public int type;
    public int contentnum;
    public String thumbimageurl;
}
