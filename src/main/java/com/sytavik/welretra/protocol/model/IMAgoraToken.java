/*
 * Holds a channel string, a token string and a long uid.
 */
package com.sytavik.welretra.protocol.model;

public class IMAgoraToken {
    public String channel;
    public String token;
    public long uid;
}
