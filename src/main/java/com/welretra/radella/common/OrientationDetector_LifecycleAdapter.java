/*
 * Routes lifecycle events to an OrientationDetector: ON_CREATE, ON_RESUME, ON_PAUSE and ON_DESTROY
 * each call the matching method, and any other event does nothing. Calls flagged onAny return at
 * once, because the detector has no handler for every event. When a MethodCallsLogger is given,
 * each call runs only if the logger approves it by name, which keeps one method from running twice
 * in a single dispatch.
 */
package com.welretra.radella.common;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class OrientationDetector_LifecycleAdapter implements GeneratedAdapter {
    final OrientationDetector mReceiver;

    OrientationDetector_LifecycleAdapter(final OrientationDetector receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        final boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_CREATE) {
            if (!hasLogger || logger.approveCall("onCreate", 1)) {
                mReceiver.onCreate();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            if (!hasLogger || logger.approveCall("onResume", 1)) {
                mReceiver.onResume();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            if (!hasLogger || logger.approveCall("onDestroy", 1)) {
                mReceiver.onDestroy();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_PAUSE) {
            if (!hasLogger || logger.approveCall("onPause", 1)) {
                mReceiver.onPause();
            }
            return;
        }
    }
}
