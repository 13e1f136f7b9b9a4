package com.sytavik.welretra.lib.ui;

import android.os.Bundle;

import app.event.HomeEvent;
import com.sytavik.welretra.lib.event.UserEventListener;
import com.sytavik.welretra.lib.event.UserEventRegistry;

/**
 * A screen that follows the session: UserEventRegistry turns the session's HomeEvents into
 * onLogin, onLogout, onUserChanged and onChangeKind, delivered while the screen is resumed.
 */
public class LoginGuardActivity extends BaseActivity implements UserEventListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getLifecycle().addObserver(new UserEventRegistry<>(this, this));
        super.onCreate(savedInstanceState);
    }

    /** The application's services. */
    protected core.infra.app.AppComponent getAppComponent() {
        return (core.infra.app.AppComponent) getApplication();
    }

    private boolean dialogsSuppressed;

    /**
     * For a screen that another app opens over this one: the session's events are consumed here,
     * so no login, logout or user-change callback (and no prompt of theirs) reaches it.
     */
    protected void suppressDialogs() {
        dialogsSuppressed = true;
    }

    @Override
    public boolean consumeEvent(HomeEvent event) {
        return dialogsSuppressed;
    }

    @Override
    public void onLogin() {
    }

    @Override
    public void onLogout() {
    }

    @Override
    public void onUserChanged() {
    }

    @Override
    public void onChangeKind(int kind) {
    }
}
