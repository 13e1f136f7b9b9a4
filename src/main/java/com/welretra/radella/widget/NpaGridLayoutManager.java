package com.welretra.radella.widget;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/** A grid without predictive item animations (as NpaLineLayoutManager for lists). */
public class NpaGridLayoutManager extends GridLayoutManager {

  public NpaGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
    super(context, spanCount, orientation, reverseLayout);
  }

  /**
   * Returning false turns off the pre-layout pass used for predictive item animations.
   */
  @Override public boolean supportsPredictiveItemAnimations() {
    return false;
  }
}
