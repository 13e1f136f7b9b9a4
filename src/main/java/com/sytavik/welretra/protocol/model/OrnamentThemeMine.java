package com.sytavik.welretra.protocol.model;

public class OrnamentThemeMine {
    public long themeid;
    public String picurl;
    public boolean isuseing;
    public String remaindaystr;
}
