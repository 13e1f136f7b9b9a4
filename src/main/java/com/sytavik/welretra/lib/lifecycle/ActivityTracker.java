package com.sytavik.welretra.lib.lifecycle;

import android.app.Activity;

import com.sytavik.welretra.lib.ui.SimpleActivityLifecycleCallbacks;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each activity's resume and pause on to the listeners that parts of the app add. The
 * application registers the one instance as its activity lifecycle callbacks.
 */
public class ActivityTracker extends SimpleActivityLifecycleCallbacks {
    private static final ActivityTracker INSTANCE = new ActivityTracker();
    private final CopyOnWriteArrayList<ActivityListener> listeners = new CopyOnWriteArrayList<>();

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public void addListener(ActivityListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (ActivityListener listener : listeners) {
            listener.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (ActivityListener listener : listeners) {
            listener.onActivityPaused(activity);
        }
    }

    public interface ActivityListener {
        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);
    }
}
