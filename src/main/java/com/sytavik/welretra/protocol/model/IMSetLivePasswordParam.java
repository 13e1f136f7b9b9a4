/*
 * Pairs a liveid with a password string; the no-argument constructor leaves password null and
 * liveid zero.
 */
package com.sytavik.welretra.protocol.model;

public class IMSetLivePasswordParam {
    public long liveid;
    public String password;

    public IMSetLivePasswordParam() {
    }

    public IMSetLivePasswordParam(long liveid, String password) {
        this.liveid = liveid;
        this.password = password;
    }
}
