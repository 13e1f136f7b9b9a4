/*
 * A liveid with pageindex and pagesize fields, all zero by default.
 */
package com.sytavik.welretra.protocol.model;

public class GuessRecordsParam {
    public long liveid;
    public int pageindex;
    public int pagesize;
}
