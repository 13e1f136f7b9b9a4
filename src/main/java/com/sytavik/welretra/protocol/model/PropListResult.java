/*
 * A versioncode string paired with a config list of PropInfo entries.
 */
package com.sytavik.welretra.protocol.model;

import java.util.List;

public class PropListResult {
    public String versioncode;
    public List<PropInfo> config;
}
