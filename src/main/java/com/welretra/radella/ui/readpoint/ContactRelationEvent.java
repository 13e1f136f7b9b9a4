package com.welretra.radella.ui.readpoint;

/** A friend request to an identity changed (requested or accepted: ContactStatusHelper's status). */
public class ContactRelationEvent {
    public final String identityId;
    public final int status;
    /** When it changed (ms); the badge counts the requests since the last look. */
    public final long updateTime;

    public ContactRelationEvent(String identityId, int status) {
        this.identityId = identityId;
        this.status = status;
        this.updateTime = System.currentTimeMillis();
    }
}
