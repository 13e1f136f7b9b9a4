package com.welretra.radella.ui.readpoint;

/** A chat message came in for an identity (AppInitializer.onMessageSaved). */
public class NewChatMessageEvent {
    public final String identityId;

    public NewChatMessageEvent(String identityId) {
        this.identityId = identityId;
    }
}
