package com.welretra.radella.model.data;

/** A block between two identities: sourceId blocked targetId. */
public class BlockedUser {
    private String targetId;
    private String sourceId;

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }
}
