/*
 * Wraps a single int versioncode, numeric unlike the string versioncode in PropParam.
 */
package com.sytavik.welretra.protocol.model;

public class UpgradeParam {
    public int versioncode;
}
