package com.sytavik.welretra.protocol.model;

/**
 * One recorded analytics event as it is sent to the server.
 */
public class AnalyticsData {
    public long type;
    public long userid;
    public String extinfo;

    public AnalyticsData(long type, long userid, String extinfo) {
        this.type = type;
        this.userid = userid;
        this.extinfo = extinfo;
    }
}
