/*
 * Mutable holder of a single long musicid, zero until assigned.
 */
package com.sytavik.welretra.protocol.model;

public class MusicIdParam {
    public long musicid;
}
