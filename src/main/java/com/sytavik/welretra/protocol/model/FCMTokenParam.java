/*
 * Pairs a token string with a uid, both public fields.
 */
package com.sytavik.welretra.protocol.model;

public class FCMTokenParam {
    public String token;
    public long uid;
}
