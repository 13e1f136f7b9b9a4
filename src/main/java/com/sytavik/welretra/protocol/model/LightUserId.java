/*
 * Wraps one user id for the LightUsersParam list.
 */
package com.sytavik.welretra.protocol.model;

public class LightUserId {
    public long userid;

    public LightUserId(long userid) {
        this.userid = userid;
    }
}
