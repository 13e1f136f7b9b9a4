/*
 * Pairs a virtualid with an int type; the empty constructor leaves both at zero.
 */
package com.sytavik.welretra.protocol.model;

public class OrnamentUseParam {
    public long virtualid;
    public int type;

    public OrnamentUseParam() {
    }

    public OrnamentUseParam(long virtualid, int type) {
        this.virtualid = virtualid;
        this.type = type;
    }
}
