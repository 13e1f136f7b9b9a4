package com.sytavik.welretra.protocol.model;

public class OrnamentMine {
    public long virtualid;
    public String picurl;
    public boolean isuseing;
    public String remaindaystr;
}
