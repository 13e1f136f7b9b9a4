/*
 * Stores one user record with an int id, a UserInfoBean identity, a distance, a longitude and
 * latitude, and an updatedAt time, all plain fields with matching getters and setters and no
 * checks. Numeric fields default to 0 and identity to null until set.
 */
package com.welretra.radella.model.bean;

public class ShakeUserBean {
    private int id;
    private UserInfoBean identity;
    /**
     * Stored as given; nothing here computes it from the coordinates.
     */
    private double distance;
    private double longitude;
    private double latitude;
    private long updatedAt;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setIdentity(UserInfoBean identity) {
        this.identity = identity;
    }

    public UserInfoBean getIdentity() {
        return identity;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getDistance() {
        return distance;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }
}
