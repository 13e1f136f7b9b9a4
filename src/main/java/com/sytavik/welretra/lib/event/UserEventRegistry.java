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

/**
 * Turns HomeEvent broadcasts into login, logout, user-change and kind-change callbacks. It
 * compares the user id and logged-in flag from the last sync with the current values. Delivery
 * waits until the owner is resumed.
 */
public class UserEventRegistry<T extends LifecycleOwner & UserEventListener> implements LifecycleObserver {
    private WeakReference<T> ownerRef;
    private Context appContext;
    private long oldValue;
    private boolean oldFlag;
    private boolean changed = false;
    private long newValue;
    private boolean newFlag;

    public UserEventRegistry(Context context, T owner) {
        this.appContext = context.getApplicationContext();
        this.ownerRef = new WeakReference<>(owner);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        T obj = ownerRef.get();
        if (obj != null) {
            EventBus.getDefault().register(this);
        }
        // Baseline that later events are compared against.
        this.oldValue = UserSessionManager.getInstance(appContext).getUserId();
        this.oldFlag = UserSessionManager.getInstance(appContext).isLoggedIn();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        T obj = ownerRef.get();
        if (obj != null) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HomeEvent event) {
        T obj = ownerRef.get();
        if (obj == null) {
            return;
        }

        // A consumed event drops any pending change without a callback, and the baseline is not
        // updated.
        if (obj.consumeEvent(event)) {
            changed = false;
            return;
        }


        newValue = UserSessionManager.getInstance(appContext).getUserId();
        newFlag = UserSessionManager.getInstance(appContext).isLoggedIn();
        changed = true;
        // When the owner is not resumed, the change stays pending until ON_RESUME. Further events
        // before then only refresh the new values.
        if (obj.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            sync();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void sync() {
        UserEventListener obj = ownerRef.get();
        if (obj == null) {
            return;
        }

        if (!changed) {
            return;
        }

        // Long.MAX_VALUE stands for no user: going from it to a real id is a login, and the
        // reverse is a logout.
        if (oldValue == Long.MAX_VALUE && newValue != Long.MAX_VALUE) {
            obj.onLogin();
        } else if (oldValue != Long.MAX_VALUE && newValue == Long.MAX_VALUE) {
            obj.onLogout();
        } else if (oldValue == Long.MAX_VALUE || newValue == Long.MAX_VALUE) {
            // no user before and after: nothing to report
        } else if (oldValue != newValue) {
            obj.onUserChanged();
        } else {
            // For the same user, only the flag is reported: 2 when it turns off, 1 when it turns
            // on, 3 when it stays on. Staying off reports nothing.
            if (oldFlag && !newFlag) {
                obj.onChangeKind(2);
            } else if (!oldFlag && newFlag) {
                obj.onChangeKind(1);
            } else if (oldFlag && newFlag) {
                obj.onChangeKind(3);
            }
        }

        // The baseline advances only here, once a pending change has been handled.
        oldValue = newValue;
        oldFlag = newFlag;
        changed = false;
    }
}
