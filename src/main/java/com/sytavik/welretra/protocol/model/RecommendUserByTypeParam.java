/*
 * An int type plus pageindex and pagesize ints, all zero by default.
 */
package com.sytavik.welretra.protocol.model;

public class RecommendUserByTypeParam {
    public int type;
    public int pageindex;
    public int pagesize;
}
