/*
 * Exposes a nearby user's avatar, id, name, creation time and distance as public mutable fields.
 */
package com.welretra.radella.model.bean;

public class NearbyUserBean {
    public ImageBean avatar;
    public long createdAt;
    public String id;
    public String username;
    public double distance;
}
