package com.sytavik.welretra.protocol.model;

public class AppCert {
    public String packagename;
    public String sign;
}
