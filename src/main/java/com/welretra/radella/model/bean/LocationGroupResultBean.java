package com.welretra.radella.model.bean;

/** A location group as the server lists it. */
public class LocationGroupResultBean {
    private String id;
    private String name;
    private ImageBean avatar;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ImageBean getAvatar() {
        return avatar;
    }
}
