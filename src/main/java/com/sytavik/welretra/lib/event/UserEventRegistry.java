/*
 * Turns each HomeEvent on the default EventBus into login, logout, user-change or kind-change
 * callbacks on a weakly held owner. ON_CREATE subscribes and snapshots the session's user id and
 * login flag. Each unconsumed event snapshots them again and marks a change. sync then compares
 * the two snapshots, calls at most one callback and makes the new snapshot the old one. A sync
 * runs at once if the owner is resumed, otherwise on its next ON_RESUME, so changes seen in the
 * background are reported on return.
 */
package com.sytavik.welretra.lib.event;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import app.event.HomeEvent;

import com.sytavik.welretra.repository.UserSessionManager;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserEventRegistry<T extends LifecycleOwner & UserEventListener> implements LifecycleObserver {
    private WeakReference<T> ownerRef;
    private Context appContext;
    private long oldUserId;
    private boolean oldLoggedIn;
    private boolean changed = false;
    private long newUserId;
    private boolean newLoggedIn;

    public UserEventRegistry(Context context, T owner) {
        this.appContext = context.getApplicationContext();
        this.ownerRef = new WeakReference<>(owner);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        T owner = ownerRef.get();
        if (owner != null) {
            EventBus.getDefault().register(this);
        }
        this.oldUserId = UserSessionManager.getInstance(appContext).getUserId();
        this.oldLoggedIn = UserSessionManager.getInstance(appContext).isLoggedIn();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        T owner = ownerRef.get();
        if (owner != null) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HomeEvent event) {
        T owner = ownerRef.get();
        if (owner == null) {
            return;
        }

        // An event the owner consumes also drops any pending, unreported change.
        if (owner.consumeEvent(event)) {
            changed = false;
            return;
        }


        newUserId = UserSessionManager.getInstance(appContext).getUserId();
        newLoggedIn = UserSessionManager.getInstance(appContext).isLoggedIn();
        changed = true;
        if (owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            sync();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void sync() {
        UserEventListener owner = ownerRef.get();
        if (owner == null) {
            return;
        }

        if (!changed) {
            return;
        }

        // Long.MAX_VALUE marks no user. Example: old MAX_VALUE and new 42 calls onLogin. Old 42
        // and new 42 with the login flag going from true to false calls onChangeKind(2). The same
        // id with both flags false reports nothing but still updates the snapshot.
        if (oldUserId == Long.MAX_VALUE && newUserId != Long.MAX_VALUE) {
            owner.onLogin();
        } else if (oldUserId != Long.MAX_VALUE && newUserId == Long.MAX_VALUE) {
            owner.onLogout();
        } else if (oldUserId == Long.MAX_VALUE || newUserId == Long.MAX_VALUE) {
            // no user before and after: nothing to report
        } else if (oldUserId != newUserId) {
            owner.onUserChanged();
        } else {
            if (oldLoggedIn && !newLoggedIn) {
                owner.onChangeKind(2);
            } else if (!oldLoggedIn && newLoggedIn) {
                owner.onChangeKind(1);
            } else if (oldLoggedIn && newLoggedIn) {
                owner.onChangeKind(3);
            }
        }

        oldUserId = newUserId;
        oldLoggedIn = newLoggedIn;
        changed = false;
    }
}
