/*
 * Pairs a postid with a ReportType reason; the empty constructor leaves reason null and postid
 * zero.
 */
package com.sytavik.welretra.protocol.model;

public class ReportParam {
    public long postid;
    public ReportType reason;

    public ReportParam() {
    }

    public ReportParam(long postid, ReportType reason) {
        this.postid = postid;
        this.reason = reason;
    }
}
