/*
 * Lifecycle adapter that calls the wrapped LifecycleJob's onDestroy on ON_DESTROY and ignores
 * every other event. It returns at once when hasLogger is true. When a logger is supplied, the
 * call also needs its approval.
 */
package com.welretra.radella.ui;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/**
 * Generated class; do not modify.
 */
public class LifecycleJob_LifecycleAdapter implements GeneratedAdapter {
  final LifecycleJob job;

  LifecycleJob_LifecycleAdapter(LifecycleJob job) {
    this.job = job;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean hasLogger,
      MethodCallsLogger logger) {
    boolean hasMethodCalled = logger != null;
    if (hasLogger) return;
    if (event == Lifecycle.Event.ON_DESTROY) {
      if (!hasMethodCalled || logger.approveCall("onDestroy", 1)) {
        job.onDestroy();
      }
    }
  }
}
