/*
 * Dispatches lifecycle events to RecyclerResumer, handling only ON_RESUME by calling onResume.
 * When a MethodCallsLogger is supplied, the call runs only if the logger approves it.
 */
package com.welretra.radella.recyclerview;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class RecyclerResumer_LifecycleAdapter implements GeneratedAdapter {
    final RecyclerResumer mReceiver;

    RecyclerResumer_LifecycleAdapter(RecyclerResumer receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // ON_ANY dispatches return at once, because RecyclerResumer has no handler for them.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            if (!hasLogger || logger.approveCall("onResume", 1)) {
                mReceiver.onResume();
            }
            return;
        }
    }
}
