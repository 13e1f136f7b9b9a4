/*
 * Forwards ON_CREATE to a SimpleLifecycleObserver's onActivityCreate and ignores every other
 * event, including the onAny pass. With a MethodCallsLogger present, the call runs only if the
 * logger approves it by name, so it is not made twice in one dispatch.
 */
package com.welretra.radella.common;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class SimpleLifecycleObserver_LifecycleAdapter implements GeneratedAdapter {
    final SimpleLifecycleObserver mReceiver;

    SimpleLifecycleObserver_LifecycleAdapter(final SimpleLifecycleObserver receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        final boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_CREATE) {
            if (!hasLogger || logger.approveCall("onActivityCreate", 1)) {
                mReceiver.onActivityCreate();
            }
            return;
        }
    }
}
