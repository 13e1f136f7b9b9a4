/*
 * A FrameLayout that is always square, with a side equal to the width its parent offers.
 */
package com.welretra.radella.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RectLayout extends FrameLayout {

  public RectLayout(Context context) {
    super(context);
  }

  public RectLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RectLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP) public RectLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The size is taken whatever the width mode is, so an AT_MOST width of 720 gives a 720x720
    // layout, and an UNSPECIFIED spec whose size is 0 gives 0x0.
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int theSize = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
    setMeasuredDimension(theSize, theSize);
    // The children are measured against the exact square spec, and FrameLayout then records the
    // final square measurement.
    super.onMeasure(theSize, theSize);
  }
}
