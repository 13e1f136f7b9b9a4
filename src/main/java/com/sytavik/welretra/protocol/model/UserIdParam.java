/*
 * Wraps one userid; the empty constructor leaves it zero until set.
 */
package com.sytavik.welretra.protocol.model;

public class UserIdParam {
    public long userid;

    public UserIdParam() {
    }

    public UserIdParam(long userid) {
        this.userid = userid;
    }
}
