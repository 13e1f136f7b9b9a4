/*
 * Carries only the channel string, the single field of this request.
 */
package com.sytavik.welretra.protocol.model;

public class IMAgoraTokenParam {
    public String channel;
}
