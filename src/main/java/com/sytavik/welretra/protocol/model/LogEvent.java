package com.sytavik.welretra.protocol.model;

public class LogEvent {
    public int type;
    public String typename;
    public String extend;
}
