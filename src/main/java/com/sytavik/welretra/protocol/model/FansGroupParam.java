/*
 * Carries one userid; the no-argument constructor leaves it zero.
 */
package com.sytavik.welretra.protocol.model;

public class FansGroupParam {
    public long userid;

    public FansGroupParam() {
    }

    public FansGroupParam(long userid) {
        this.userid = userid;
    }
}
