/*
 * Marker class carrying no data; its no-argument constructor is empty.
 */
package com.welretra.radella.model.event;

public class RefreshChannelEvent {
    public RefreshChannelEvent() {
    }
}
