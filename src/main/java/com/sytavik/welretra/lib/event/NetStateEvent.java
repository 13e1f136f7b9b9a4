/*
 * Carries a single connectivity flag as a public, mutable field.
 */
package com.sytavik.welretra.lib.event;

public class NetStateEvent {
    public boolean connected;

    public NetStateEvent(boolean connected) {
        this.connected = connected;
    }
}
