/*
 * Paged request adding postid, userid defaulting to 0, and version defaulting to 1.
 */
package com.sytavik.welretra.protocol.model;

public class LikePageParam extends PageParam {
    public long postid;
    public long userid = 0;
    public int version = 1;
}
