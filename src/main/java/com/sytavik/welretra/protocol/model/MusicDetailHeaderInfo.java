/*
 * Holds one music item's fields; duration is a string and status a boolean, not a code.
 */
package com.sytavik.welretra.protocol.model;

public class MusicDetailHeaderInfo {
    public long musicid;
    public String title;
    public String description;
    public String musicurl;
    public String imageurl;
    public String duration;
    public boolean isfavorite;
    public boolean status;
    public long partakecount;
}
