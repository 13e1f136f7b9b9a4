/*
 * Carries a post id, its poster's user id and a type.
 */
package com.sytavik.welretra.protocol.model;

public class FavoritesPostParam {
    public long postid;
    public long posteruserid;
    public int type;
}
