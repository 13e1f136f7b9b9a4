package com.sytavik.welretra.protocol.model;

public class OrnamentThemePurchaseResult {
    public long givecoin;
}
