/*
 * Adds a distance and a time field, read from the JSON key createtime, to a user with quick view.
 */
package com.sytavik.welretra.protocol.model;

import com.google.gson.annotations.SerializedName;

public class NearbyUser extends UserWithQuickView {
    public double distance;
    @SerializedName("createtime")
    public long pasttime;
}
