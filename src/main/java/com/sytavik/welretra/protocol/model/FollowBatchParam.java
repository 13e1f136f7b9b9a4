/*
 * userids is a single string, unlike the long targetuserid beside it.
 */
package com.sytavik.welretra.protocol.model;

public class FollowBatchParam {
    public String userids;
    public long targetuserid;
    public int type;
}
