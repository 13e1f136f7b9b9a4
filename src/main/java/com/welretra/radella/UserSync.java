/*
 * Refreshes the signed-in user's info in the background when its lifecycle owner is created and
 * again on each network event. It registers with EventBus on create and unregisters on destroy, so
 * events reach it only in between.
 */
package com.welretra.radella;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.sytavik.welretra.repository.UserSessionManager;

import core.infra.app.event.NetworkEvent;
import core.infra.app.util.NetworkStatus;

import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserSync implements LifecycleObserver {
    private Context context;

    public UserSync(Context context, LifecycleOwner owner) {
        this.context = context;
        owner.getLifecycle().addObserver(this);
    }

    private void syncUser() {
        // No request is made while offline or signed out; nothing records success, so every
        // network event starts a new fetch.
        if (!NetworkStatus.isConnected(context)) {
            return;
        }
        if (!UserSessionManager.getInstance(context).isLoggedIn()) {
            return;
        }
        // Subscription and observation both stay on the io scheduler, and results and errors are
        // discarded, so the fetch only has the session manager's own side effects.
        UserSessionManager.getInstance(context)
                .fetchUserInfo(context, true, false)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(Functions.emptyConsumer(),Functions.emptyConsumer());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onActivityCreate() {
        EventBus.getDefault().register(this);
        syncUser();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onActivityDestroy() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetConnected(NetworkEvent networkEvent) {
        syncUser();
    }
}
