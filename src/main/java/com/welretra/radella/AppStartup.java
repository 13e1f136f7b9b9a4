package com.welretra.radella;

import android.app.Activity;
import android.net.Uri;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import app.link.LinkHandler;
import app.link.LinkRouter;

/**
 * Opens the screen that the app was started for: when the main screen is created from a link
 * (a push's or a share's welretra://link/... intent), or handed one while it is open, the link is
 * dispatched to the screen it names.
 */
public class AppStartup implements LifecycleObserver {
    private final Activity activity;

    public AppStartup(Activity activity, LifecycleOwner owner) {
        this.activity = activity;
        owner.getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onActivityCreate() {
        Uri uri = activity.getIntent().getData();
        if (uri != null && LinkRouter.LINK_HOST.equals(uri.getHost())) {
            new LinkHandler(activity, uri).dispatch();
            activity.getIntent().setData(null);
        }
    }
}
