package com.sytavik.welretra.lib.ui;

import android.os.Bundle;

import app.event.HomeEvent;

import com.sytavik.welretra.lib.event.UserEventListener;
import com.sytavik.welretra.lib.event.UserEventRegistry;

/**
 * A fragment that follows the session: UserEventRegistry turns the session's HomeEvents into
 * onLogin, onLogout, onUserChanged and onChangeKind, delivered while the fragment is resumed.
 */
public class BaseEventFragment extends BaseFragment implements UserEventListener {
    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getLifecycle().addObserver(new UserEventRegistry<>(requireContext(), this));
        super.onCreate(savedInstanceState);
    }

    /** The title of the fragment's tab. */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void clearVisibilityListeners() {
        visibilityListeners.clear();
    }

    /** Reloads what the fragment shows. */
    public void refreshPage() {
    }

    /** Called when the tab that shows this fragment is selected again. */
    public void onReselected() {
    }

    @Override
    public boolean consumeEvent(HomeEvent event) {
        return false;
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
