/*
 * Routes lifecycle events to a FaceCameraLifevycleObserver. Only a specific ON_CREATE event, not
 * the onAny pass, calls its onCreate. When a logger is given, the call happens only if the logger
 * approves onCreate with call type 1, and every other event is ignored.
 */
package com.welretra.radella.face;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class FaceCameraLifevycleObserver_LifecycleAdapter implements GeneratedAdapter {
    final FaceCameraLifevycleObserver mReceiver;

    FaceCameraLifevycleObserver_LifecycleAdapter(FaceCameraLifevycleObserver receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (!onAny) {
            if (event == Lifecycle.Event.ON_CREATE) {
                if (!hasLogger || logger.approveCall("onCreate", 1)) {
                    this.mReceiver.onCreate();
                }
            }
        }
    }
}
