package com.sytavik.welretra.protocol.model;

public class OrnamentThemeUnPayment {
    public long themeid;
    public String picurl;
    public long givecoin;
    public long originalgivecoin;
    public String expiredaystr;
}
