/*
 * Immutable record of an id, a followed flag and an int type. The two-argument constructor leaves
 * type at 0, and the three-argument one sets it. Nothing changes after construction.
 */
package com.welretra.radella.model.event;

public class FollowEvent {
    private String id;
    private boolean isFollowed;
    private int type = 0;

    public FollowEvent(boolean isFollowed, String id) {
        this.isFollowed = isFollowed;
        this.id = id;
    }

    public FollowEvent(boolean isFollowed, String id, int type) {
        this.isFollowed = isFollowed;
        this.id = id;
        this.type = type;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }
}
