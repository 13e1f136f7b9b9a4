/*
 * Calls the subclass's run() once when the owner's lifecycle reaches ON_CREATE. If the owner is
 * already created, addObserver replays the event inside this constructor, before the subclass's
 * fields are set.
 */
package com.welretra.radella.common;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

public abstract class SimpleLifecycleObserver<T extends LifecycleOwner> implements LifecycleObserver, Runnable {



    public SimpleLifecycleObserver(LifecycleOwner lifecycleOwner){
        lifecycleOwner.getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onActivityCreate() {
       run();
    }
}
