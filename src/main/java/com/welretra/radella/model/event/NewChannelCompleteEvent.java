/*
 * Immutable wrapper around one completion flag given to the constructor.
 */
package com.welretra.radella.model.event;

public class NewChannelCompleteEvent {
    private boolean complete;

    public NewChannelCompleteEvent(boolean complete) {
        this.complete = complete;
    }

    public boolean isComplete() {
        return complete;
    }
}
