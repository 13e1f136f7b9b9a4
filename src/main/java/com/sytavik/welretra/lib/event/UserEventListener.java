/*
 * Callbacks an owner implements to consume home events or to hear of user session changes.
 */
package com.sytavik.welretra.lib.event;

import app.event.HomeEvent;

public interface UserEventListener {
    boolean consumeEvent(HomeEvent event);

    void onLogin();

    void onLogout();

    void onUserChanged();

    void onChangeKind(int kind);
}
