/*
 * Watches connectivity broadcasts for a lifecycle owner's lifetime and posts events to the default
 * EventBus when the network becomes available after being unavailable. The constructor subscribes
 * itself to the owner's lifecycle. ON_CREATE registers the receiver and records the current state.
 * ON_RESUME and each broadcast compare against that recorded flag, and ON_DESTROY unregisters the
 * receiver. A loss of connectivity only clears the flag and posts nothing.
 */
package com.sytavik.welretra.lib.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import app.event.ConnectivityEvent;
import com.welretra.radella.model.bean.NetChangeBean;
import core.infra.app.util.NetworkStatus;

import org.greenrobot.eventbus.EventBus;

public class NetStateRegistry extends BroadcastReceiver implements LifecycleObserver {
    private boolean connected = false;
    private LifecycleOwner owner;
    private Context context;

    public NetStateRegistry(Context context, LifecycleOwner owner) {
        this.owner = owner;
        // The application context is kept, so registering and unregistering the receiver never
        // holds the context passed in.
        this.context = context.getApplicationContext();
        this.owner.getLifecycle().addObserver(this);
    }

    private void postNetStateEvent() {
        EventBus.getDefault().post(new ConnectivityEvent(true));
        EventBus.getDefault().post(new NetChangeBean(true));
    }

    private boolean isNetworkAvailable() {
        return NetworkStatus.isConnected(context);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void checkState() {
        // Posts only on a false-to-true change, so resuming while already connected posts nothing.
        if (!connected) {
            if (isNetworkAvailable()) {
                connected = true;
                postNetStateEvent();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!isNetworkAvailable()) {
            connected = false;
        } else {
            if (!connected) {
                connected = true;
                postNetStateEvent();
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void registry() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(this, filter);
        } catch (Exception e2) {

        }
        // Seeding the flag after registering means a network that is already up at creation is not
        // reported as a new connection.
        connected = isNetworkAvailable();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void unRegistry() {
        try {
            context.unregisterReceiver(this);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
