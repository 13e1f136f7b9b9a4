/*
 * Lifecycle adapter that forwards ON_DESTROY to the wrapped LifecycleCoroutineScope's onDestroy;
 * every other event is ignored. When hasLogger is true it returns at once. When a logger is
 * passed, the call runs only if the logger approves "onDestroy".
 */
package com.welretra.radella.ui;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/**
 * Generated class; do not modify.
 */
public class LifecycleCoroutineScope_LifecycleAdapter implements GeneratedAdapter {
  final LifecycleCoroutineScope scope;

  LifecycleCoroutineScope_LifecycleAdapter(LifecycleCoroutineScope scope) {
    this.scope = scope;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean hasLogger,
      MethodCallsLogger logger) {
    boolean hasMethodCalled = logger != null;
    if (hasLogger) return;
    if (event == Lifecycle.Event.ON_DESTROY) {
      if (!hasMethodCalled || logger.approveCall("onDestroy", 1)) {
        scope.onDestroy();
      }
    }
  }
}
