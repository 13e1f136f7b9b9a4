/*
 * Wraps one themeid; the empty constructor leaves it zero for later assignment.
 */
package com.sytavik.welretra.protocol.model;

public class OrnamentThemeBuyParam {
    public long themeid;

    public OrnamentThemeBuyParam() {
    }

    public OrnamentThemeBuyParam(long themeid) {
        this.themeid = themeid;
    }
}
