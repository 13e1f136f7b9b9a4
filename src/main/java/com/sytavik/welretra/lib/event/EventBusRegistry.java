/*
 * Ties a lifecycle owner's EventBus subscription to its lifecycle: once added as an observer, it
 * registers the owner with the default bus on ON_CREATE and unregisters it on ON_DESTROY. The
 * owner is held weakly, so either step does nothing once the owner has been collected.
 */
package com.sytavik.welretra.lib.event;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;

public class EventBusRegistry<T extends LifecycleOwner> implements LifecycleObserver {
    private WeakReference<T> ownerRef;

    public EventBusRegistry(T owner) {
        this.ownerRef = new WeakReference<>(owner);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void register() {
        T owner = ownerRef.get();
        if (owner != null) {
            try {
                // Any exception is discarded, such as the bus rejecting an owner with no
                // @Subscribe methods or one already registered.
                EventBus.getDefault().register(owner);
            } catch (Exception e2) {

            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void unregister() {
        T owner = ownerRef.get();
        if (owner != null) {
            try {
                EventBus.getDefault().unregister(owner);
            } catch (Exception e2) {

            }
        }
    }
}
