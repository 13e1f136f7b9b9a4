package com.sytavik.welretra.protocol.model;

import java.util.List;

/**
 * The answer to a purchase: the balance left and both ornament lists as they are after it.
 */
public class OrnamentPurchaseResult {
    public long givecoin;
    public List<OrnamentUnPayment> virtualitemcfglist;
    public List<OrnamentMine> uservirtualitemlist;
}
