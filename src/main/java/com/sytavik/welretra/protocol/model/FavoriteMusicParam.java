/*
 * Carries a musicid and an int type code, with no logic.
 */
package com.sytavik.welretra.protocol.model;

public class FavoriteMusicParam {
    public long musicid;
    public int type;
}
