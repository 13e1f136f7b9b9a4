/*
 * Pairs the virtualitemcfglist of OrnamentUnPayment entries with the uservirtualitemlist of
 * OrnamentMine entries; the two-argument constructor stores both references as given, without
 * copying.
 */
package com.sytavik.welretra.protocol.model;

import java.util.List;

public class OrnamentList {
    public List<OrnamentUnPayment> virtualitemcfglist;
    public List<OrnamentMine> uservirtualitemlist;

    public OrnamentList() {
    }

    public OrnamentList(List<OrnamentUnPayment> virtualitemcfglist, List<OrnamentMine> uservirtualitemlist) {
        this.virtualitemcfglist = virtualitemcfglist;
        this.uservirtualitemlist = uservirtualitemlist;
    }
}
