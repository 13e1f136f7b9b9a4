/*
 * A ScrollView that passes each scroll position change on to any number of registered listeners.
 */
package com.welretra.radella.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.ArrayList;

public class ObservableScrollView extends ScrollView {
  private ArrayList<ScrollListener> scrollListeners = new ArrayList<ScrollListener>();

  public ObservableScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    // The listeners run after ScrollView has handled the change, in the order they were added.
    super.onScrollChanged(l, t, oldl, oldt);
    for (ScrollListener listener : scrollListeners) {
      listener.onScrollChanged(l, t, oldl, oldt);
    }
  }

  @Override public int computeVerticalScrollRange() {
    return super.computeVerticalScrollRange();
  }

  /**
   * The contains check uses equals, so adding the same listener twice still gives one callback per
   * change.
   */
  public void addScrollListener(ScrollListener l) {
    if (!scrollListeners.contains(l)) {
      scrollListeners.add(l);
    }
  }

  public interface ScrollListener {
    void onScrollChanged(int l, int t, int oldl, int oldt);
  }
}
