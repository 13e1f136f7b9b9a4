package com.welretra.radella.ui.readpoint;

/** An identity's friend notices changed (a new NotificationRecord). */
public class ContactUpdateEvent {
    public final String identityId;

    public ContactUpdateEvent(String identityId) {
        this.identityId = identityId;
    }
}
