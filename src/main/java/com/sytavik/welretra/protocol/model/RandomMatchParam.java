/*
 * Wraps a single int chattype, zero until set, with no methods.
 */
package com.sytavik.welretra.protocol.model;

public class RandomMatchParam {
    public int chattype;
}
