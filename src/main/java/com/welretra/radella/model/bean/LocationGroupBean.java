/*
 * Filled through setters alone, and only the avatar has a getter. The other values leave the
 * object only through Java serialization or reflection.
 */
package com.welretra.radella.model.bean;

import java.io.Serializable;
import java.util.ArrayList;

/** A location group to create: its name, synopsis, type, avatar, place, host and members. */
public class LocationGroupBean implements Serializable {
    private String name;
    private String synopsis;
    private String type;
    private ImageBean avatar;
    private String location;
    /**
     * Latitude and longitude stay 0.0 when never set, which is a real place rather than an absent
     * one.
     */
    private double latitude;
    private double longitude;
    private String host;
    /**
     * Typed as ArrayList, which is Serializable, and kept by reference from setMembers.
     */
    private ArrayList<String> members;
    private String label;

    public void setName(String name) {
        this.name = name;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ImageBean getAvatar() {
        return avatar;
    }

    public void setAvatar(ImageBean avatar) {
        this.avatar = avatar;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMembers(ArrayList<String> members) {
        this.members = members;
    }
}
