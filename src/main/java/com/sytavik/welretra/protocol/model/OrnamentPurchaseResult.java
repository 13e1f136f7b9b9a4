package com.sytavik.welretra.protocol.model;

public class OrnamentPurchaseResult {
    public long givecoin;
}
