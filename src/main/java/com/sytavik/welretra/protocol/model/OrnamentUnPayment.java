package com.sytavik.welretra.protocol.model;

public class OrnamentUnPayment {
    public long virtualid;
    public String picurl;
    public long givecoin;
    public long originalgivecoin;
    public String expiredaystr;
}
