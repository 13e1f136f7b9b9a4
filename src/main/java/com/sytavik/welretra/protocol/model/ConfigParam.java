package com.sytavik.welretra.protocol.model;

public class ConfigParam {
    public String language;
    public String versioncode;
}
