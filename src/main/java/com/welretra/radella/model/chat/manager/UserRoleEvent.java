package com.welretra.radella.model.chat.manager;

/** A friend request between two identities was sent or accepted (posted on the event bus). */
public class UserRoleEvent {
    private String targetId;
    private String sourceId;

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }
}
