/*
 * Holds one boolean completion flag, fixed at construction and read through isComplete.
 */
package com.welretra.radella.model.event;

public class NewGroupEvent {
    private boolean complete;

    public NewGroupEvent(boolean complete) {
        this.complete = complete;
    }

    public boolean isComplete() {
        return complete;
    }
}
