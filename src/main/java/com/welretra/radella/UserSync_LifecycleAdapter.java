/*
 * Routes UserSync's create and destroy events to its annotated methods, and skips ON_ANY passes
 * and any other event.
 */
package com.welretra.radella;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class UserSync_LifecycleAdapter implements GeneratedAdapter {

    /**
     * The observer this adapter calls into, fixed at construction.
     */
    final UserSync mReceiver;

    UserSync_LifecycleAdapter(UserSync receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
            MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_CREATE) {
            // A logger, when passed, must approve the method name before the method is called;
            // with no logger the call always happens.
            if (!hasLogger || logger.approveCall("onActivityCreate", 1)) {
                mReceiver.onActivityCreate();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            if (!hasLogger || logger.approveCall("onActivityDestroy", 1)) {
                mReceiver.onActivityDestroy();
            }
            return;
        }
    }
}
