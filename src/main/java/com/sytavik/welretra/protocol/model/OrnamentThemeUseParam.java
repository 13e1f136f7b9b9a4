/*
 * Pairs a themeid with an int type; the empty constructor leaves both at zero, the other sets
 * both.
 */
package com.sytavik.welretra.protocol.model;

public class OrnamentThemeUseParam {
    public long themeid;
    public int type;

    public OrnamentThemeUseParam() {
    }

    public OrnamentThemeUseParam(long themeid, int type) {
        this.themeid = themeid;
        this.type = type;
    }
}
