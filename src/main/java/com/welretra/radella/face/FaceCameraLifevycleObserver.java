package com.welretra.radella.face;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.welretra.radella.face.audio.AudioInitializer;

import core.infra.app.AppComponent;

/**
 * On ON_CREATE, runs AudioInitializer on the application's worker executor rather than on the
 * calling thread. The application context must be an AppComponent, or the cast fails.
 */
public class FaceCameraLifevycleObserver<T extends LifecycleOwner> implements LifecycleObserver {

    private Context context;

    public FaceCameraLifevycleObserver(Context context, LifecycleOwner lifecycleOwner) {
        this.context = context;
        lifecycleOwner.getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        ((AppComponent) context.getApplicationContext()).dbContext().backgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AudioInitializer.initialize(context);
            }
        });
    }

}
