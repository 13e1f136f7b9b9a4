package com.welretra.radella.ui;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.a0;

/**
 * Generated class; do not modify.
 */
public class LifecycleCoroutineScope_LifecycleAdapter implements androidx.lifecycle.k {
  final LifecycleCoroutineScope scope;

  LifecycleCoroutineScope_LifecycleAdapter(LifecycleCoroutineScope scope) {
    this.scope = scope;
  }

  @Override
  public void a(androidx.lifecycle.r owner, Lifecycle.Event event, boolean hasLogger,
      a0 logger) {
    boolean hasMethodCalled = logger != null;
    if (hasLogger) return;
    // Only ON_DESTROY is forwarded. When a logger is passed, onDestroy runs only if that logger's
    // check returns true.
    if (event == Lifecycle.Event.ON_DESTROY) {
      if (!hasMethodCalled || logger.a("onDestroy", 1)) {
        scope.onDestroy();
      }
    }
  }
}
