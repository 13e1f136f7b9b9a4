/*
 * Minimal body holding only a live room id.
 */
package com.sytavik.welretra.protocol.model;

public class BaseVoiceLive {
    public long liveid;
}
