/*
 * Holds an id, an h5url and a picurl; getPicurl simply returns the picurl field.
 */
package com.sytavik.welretra.protocol.model;

public class NFavorableCharge {
    public long id;
    public String h5url;
    /** The offer's banner image. */
    public String picurl;

    public String getPicurl() {
        return picurl;
    }
}
