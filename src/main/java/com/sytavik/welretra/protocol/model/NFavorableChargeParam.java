/*
 * Wraps one int type; the no-argument constructor leaves it at zero.
 */
package com.sytavik.welretra.protocol.model;

public class NFavorableChargeParam {
    public int type;

    public NFavorableChargeParam() {
    }

    public NFavorableChargeParam(int type) {
        this.type = type;
    }
}
