package com.welretra.radella.im.evententity;

/**
 * Posted on the EventBus when contacts change. With objective NOTIFY_CONVERSATION_FRESH it asks
 * the conversation list to reload instead.
 */
public class ContactsEvent {
    public enum EventObjective {
        NOTIFY_CONVERSATION_FRESH
    }

    public EventObjective objective;
}
