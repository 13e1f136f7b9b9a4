package com.welretra.radella.im.evententity;

/** Posted on the EventBus with the number of unread chat messages. */
public class Counter {
    private final long count;

    public Counter(long count) {
        this.count = count;
    }

    public long getCount() {
        return count;
    }
}
