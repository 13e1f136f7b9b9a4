/*
 * Wraps one versioncode string, the same field name PropListResult carries.
 */
package com.sytavik.welretra.protocol.model;

public class PropParam {
    public String versioncode;
}
