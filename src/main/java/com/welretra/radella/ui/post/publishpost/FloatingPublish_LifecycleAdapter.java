/*
 * Routes lifecycle events to FloatingPublish: ON_CREATE, ON_RESUME and ON_PAUSE each call the
 * matching method, while the onAny pass and every other event do nothing.
 */
package com.welretra.radella.ui.post.publishpost;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class FloatingPublish_LifecycleAdapter implements GeneratedAdapter {
    final FloatingPublish target;

    FloatingPublish_LifecycleAdapter(FloatingPublish target) {
        this.target = target;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_CREATE) {
            // With a logger, approveCall lets each method run at most once per event dispatch;
            // with no logger the call always happens.
            if (!hasLogger || logger.approveCall("onCreate", 1)) {
                target.onCreate();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            if (!hasLogger || logger.approveCall("onResume", 1)) {
                target.onResume();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_PAUSE) {
            if (!hasLogger || logger.approveCall("onPause", 1)) {
                target.onPause();
            }
            return;
        }
    }
}
