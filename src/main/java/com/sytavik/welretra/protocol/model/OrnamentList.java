package com.sytavik.welretra.protocol.model;

import java.util.List;

public class OrnamentList {
    public List<OrnamentUnPayment> virtualitemcfglist;
    public List<OrnamentMine> uservirtualitemlist;
}
