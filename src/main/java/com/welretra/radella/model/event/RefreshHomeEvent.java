/*
 * Empty marker type with a no-argument constructor that does nothing.
 */
package com.welretra.radella.model.event;

public class RefreshHomeEvent {
    public RefreshHomeEvent() {

    }
}
