package com.welretra.radella.ui;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.a0;

/**
 * Generated class; do not modify.
 */
public class LifecycleJob_LifecycleAdapter implements androidx.lifecycle.k {
  final LifecycleJob job;

  LifecycleJob_LifecycleAdapter(LifecycleJob job) {
    this.job = job;
  }

  @Override
  public void a(androidx.lifecycle.r owner, Lifecycle.Event event, boolean hasLogger,
      a0 logger) {
    boolean hasMethodCalled = logger != null;
    if (hasLogger) return;
    // Only ON_DESTROY reaches the job. A non-null logger must also return true from its check
    // before onDestroy runs.
    if (event == Lifecycle.Event.ON_DESTROY) {
      if (!hasMethodCalled || logger.a("onDestroy", 1)) {
        job.onDestroy();
      }
    }
  }
}
