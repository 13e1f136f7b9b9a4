/*
 * A userid plus pageindex and pagesize ints, all zero by default.
 */
package com.sytavik.welretra.protocol.model;

public class UserMainPostPageParam {
    public long userid;
    public int pageindex;
    public int pagesize;
}
