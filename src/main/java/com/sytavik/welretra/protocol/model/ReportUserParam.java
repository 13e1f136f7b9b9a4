/*
 * Holds userid, an int type, reportreasonid and a reportreasonvalue string.
 */
package com.sytavik.welretra.protocol.model;

public class ReportUserParam {
    public long userid;
    public int type;
    public int reportreasonid;
    public String reportreasonvalue;
}
