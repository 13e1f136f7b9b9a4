package com.sytavik.welretra.protocol.model;

public class ReportParam {
    public long postid;
    public int reason;

    public ReportParam() {
    }

    public ReportParam(long postid, int reason) {
        this.postid = postid;
        this.reason = reason;
    }
}
