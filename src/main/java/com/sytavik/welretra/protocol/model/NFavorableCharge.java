package com.sytavik.welretra.protocol.model;

public class NFavorableCharge {
    public long id;
    public String h5url;
}
