/*
 * Makes a GridView measure itself at the full height of all its rows rather than the height
 * offered by its parent.
 */
package com.welretra.radella.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {

  public MyGridView(Context context) {
    super(context);
  }

  public MyGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MyGridView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * 让GridView按内容完全展开高度
   */
  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    // MeasureSpec keeps the mode in the top two bits, so the size is shifted right by 2 to fit the
    // remaining bits; AT_MOST with this bound lets every row count toward the height.
    int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

    super.onMeasure(widthMeasureSpec, expandSpec);
  }
}
