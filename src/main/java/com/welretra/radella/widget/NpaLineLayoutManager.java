/*
 * Wraps LinearLayoutManager so that an IndexOutOfBoundsException during a layout pass or a
 * vertical scroll is caught and printed instead of thrown. A NullPointerException during layout is
 * also caught and reported through AnalyticsLogger. Predictive item animations are turned off.
 */
package com.welretra.radella.widget;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;

import com.sytavik.welretra.analytics.AnalyticsLogger;

public class NpaLineLayoutManager extends LinearLayoutManager {

  public NpaLineLayoutManager(Context context) {
    super(context);
  }

  public NpaLineLayoutManager(Context context, int orientation, boolean reverseLayout) {
    super(context, orientation, reverseLayout);
  }

  public NpaLineLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  /**
   * Returning false makes RecyclerView skip the pre-layout pass used for predictive item
   * animations.
   */
  @Override public boolean supportsPredictiveItemAnimations() {
    return false;
  }

  @Override public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
    try {
      super.onLayoutChildren(recycler, state);
    } catch (IndexOutOfBoundsException e) {
      e.printStackTrace();
    } catch (NullPointerException e) {
      e.printStackTrace();
      // The event carries the exception message with a count of 1, so these failures can be
      // tallied.
      AnalyticsLogger.logEvent(null, "NpaLineLayoutManagerCatch", "NullPointerException",
          "catch:" + e.getMessage(), 1L);
    }
  }

  /**
   * When the exception is caught, 0 is returned, which tells RecyclerView that no distance was
   * scrolled.
   */
  @Override public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
    int result = 0;
    try {
        result = super.scrollVerticallyBy(dy, recycler, state);
    } catch (IndexOutOfBoundsException e) {
      e.printStackTrace();
    }
    return result;
  }
}
