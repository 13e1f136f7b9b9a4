/*
 * Lays out its children as spaced tags in at most two rows. After the normal RelativeLayout pass,
 * onMeasure adds up each child's width plus 16dp and doubles the height when the total exceeds the
 * padded width. onLayout then moves the children with setX and setY so that the second row starts
 * in the lower half.
 */
package com.welretra.radella.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.welretra.radella.util.DensityUtils;

public class NewDiscoverySearchTag extends RelativeLayout {

  public NewDiscoverySearchTag(Context context) {
    super(context);
  }

  public NewDiscoverySearchTag(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public NewDiscoverySearchTag(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP) public NewDiscoverySearchTag(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int count = this.getChildCount();
    // Each child contributes its width plus one leading gap, which matches the gap onLayout puts
    // before each child.
    int horizontalSpacing = DensityUtils.dpToPx(getContext(), 16.0F);
    int sumWidth = 0;
    for (int i = 0; i < count; i++) {
      View v = this.getChildAt(i);
      sumWidth += v.getMeasuredWidth() + horizontalSpacing;
    }

    // 一行放不下时高度加倍，显示为两行
    if (sumWidth > getMeasuredWidth() - getPaddingStart() - getPaddingEnd()) {
      this.setMeasuredDimension(this.getMeasuredWidth(), this.getMeasuredHeight() * 2);
    }
  }

  @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);

    int count = this.getChildCount();
    // x is the running right edge of the placed tags. Once it is raised to at least getWidth(),
    // every later child fails the fit test and goes on the second row.
    int x = 0;
    int horizontalSpacing = DensityUtils.dpToPx(getContext(), 16.0F);
    for (int i = 0; i < count; i++) {
      int movedX = getChildAt(i).getWidth() + x + horizontalSpacing;
      if (movedX <= getWidth() - getPaddingStart() - getPaddingEnd()) {
        getChildAt(i).setX(x + horizontalSpacing);
        x += getChildAt(i).getWidth() + horizontalSpacing;
      } else {
        // Example with width 300, gaps of 16px and three 100px tags: they land at X=16, 132 and
        // then 16 on the second row, because x is raised to 300 and 300-300+16=16. A fourth 50px
        // tag lands at 416-300+16=132.
        x = x < getWidth() ? getWidth() : x;
        getChildAt(i).setX(x - getWidth() + horizontalSpacing);
        getChildAt(i).setY(getHeight() / 2);
        x += getChildAt(i).getWidth() + horizontalSpacing;
      }
    }
  }

}
