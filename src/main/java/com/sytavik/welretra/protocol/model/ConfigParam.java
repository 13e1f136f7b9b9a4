/*
 * Pairs an int language with a versioncode held as a string.
 */
package com.sytavik.welretra.protocol.model;

public class ConfigParam {
    public int language;
    public String versioncode;
}
