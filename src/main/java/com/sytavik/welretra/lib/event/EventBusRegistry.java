package com.sytavik.welretra.lib.event;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;

/**
 * Ties the owner's EventBus subscription to its lifecycle: it registers on ON_CREATE and
 * unregisters on ON_DESTROY. The owner is held weakly so this observer does not keep it alive.
 */
public class EventBusRegistry<T extends LifecycleOwner> implements LifecycleObserver {
    private WeakReference<T> ownerRef;

    public EventBusRegistry(T owner) {
        this.ownerRef = new WeakReference<>(owner);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void register() {
        // If the owner has already been collected, nothing is registered.
        T obj = ownerRef.get();
        if (obj != null) {
            try {
                EventBus.getDefault().register(obj);
            } catch (Exception e2) {

            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void unregister() {
        T obj = ownerRef.get();
        if (obj != null) {
            try {
                EventBus.getDefault().unregister(obj);
            } catch (Exception e2) {

            }
        }
    }
}
