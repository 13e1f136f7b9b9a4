/*
 * Holds an int upgradeflag and a long upgradeversioncode, both zero by default.
 */
package com.sytavik.welretra.protocol.model;

public class UpgradeResult {
    public int upgradeflag;
    public long upgradeversioncode;
}
