/*
 * Wraps one virtualid; the empty constructor leaves it zero for later assignment.
 */
package com.sytavik.welretra.protocol.model;

public class OrnamentBuyParam {
    public long virtualid;

    public OrnamentBuyParam() {
    }

    public OrnamentBuyParam(long virtualid) {
        this.virtualid = virtualid;
    }
}
