/*
 * Holds a musicid plus pageindex and pagesize ints, all zero by default.
 */
package com.sytavik.welretra.protocol.model;

public class MusicPostParam {
    public long musicid;
    public int pageindex;
    public int pagesize;
}
