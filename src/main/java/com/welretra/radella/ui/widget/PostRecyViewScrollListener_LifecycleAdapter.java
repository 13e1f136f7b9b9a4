/*
 * Routes lifecycle events to PostRecyViewScrollListener: ON_RESUME calls onHostResume, ON_PAUSE
 * calls onHostPause, and other events do nothing.
 */
package com.welretra.radella.ui.widget;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class PostRecyViewScrollListener_LifecycleAdapter implements GeneratedAdapter {
    final PostRecyViewScrollListener target;

    PostRecyViewScrollListener_LifecycleAdapter(PostRecyViewScrollListener target) {
        this.target = target;
    }

    @Override
    public void callMethods( LifecycleOwner owner,  Lifecycle.Event event,
            boolean onAny,  MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The ON_ANY pass returns at once; with a logger present, each method runs only if the
        // logger approves it under its name.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            if (!hasLogger || logger.approveCall("onHostResume", 1)) {
                target.onHostResume();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_PAUSE) {
            if (!hasLogger || logger.approveCall("onHostPause", 1)) {
                target.onHostPause();
            }
        }
    }
}
