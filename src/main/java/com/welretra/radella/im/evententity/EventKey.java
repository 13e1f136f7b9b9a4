package com.welretra.radella.im.evententity;

/** Posted on the EventBus when a user's relation changed; timestamp holds that user's id. */
public class EventKey {
    public final long timestamp;
    public final int type;

    public EventKey(long timestamp, int type) {
        this.timestamp = timestamp;
        this.type = type;
    }
}
