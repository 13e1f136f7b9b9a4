package com.welretra.radella.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.google.android.gms.analytics.HitBuilders;
import com.welretra.radella.RadellaApplication;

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
   * Returning false turns off the pre-layout pass used for predictive item animations.
   */
  @Override public boolean supportsPredictiveItemAnimations() {
    return false;
  }

  /**
   * Index errors are logged and that layout pass is dropped. A NullPointerException is also
   * reported as an analytics event carrying its message. Other exceptions propagate.
   */
  @Override public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
    try {
      super.onLayoutChildren(recycler, state);
    } catch (IndexOutOfBoundsException e) {
      e.printStackTrace();
    } catch (NullPointerException e) {
      e.printStackTrace();
      RadellaApplication.getInstance().getTracker().a(new HitBuilders.EventBuilder("NpaLineLayoutManagerCatch",
          "NullPointerException")
          .c("catch:" + e.getMessage())
          .a());
    }
  }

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
