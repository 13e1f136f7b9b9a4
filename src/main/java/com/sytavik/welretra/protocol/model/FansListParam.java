/*
 * A userid with paging fields; the one-argument constructor leaves pageindex and pagesize zero.
 */
package com.sytavik.welretra.protocol.model;

public class FansListParam {
    public long userid;
    public int pageindex;
    public int pagesize;

    public FansListParam() {
    }

    public FansListParam(long userid) {
        this.userid = userid;
    }
}
