package com.moxun.tagcloudlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the tag cloud library's view (com.moxun:tagcloudlib is not served): one child per
 * adapter item, laid out on a sphere seen from the front (evenly spread, front tags on top), and
 * the more popular tags nearer the front. It does not spin.
 */
public class TagCloudView extends ViewGroup {
  private d_2 adapter;

  public TagCloudView(Context context) {
    super(context);
  }

  public TagCloudView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setAdapter(d_2 adapter) {
    this.adapter = adapter;
    adapter.attach(this);
    reload();
  }

  void reload() {
    removeAllViews();
    int count = adapter.a();
    for (int i = 0; i < count; i++) {
      View tag = adapter.a(getContext(), i, this);
      adapter.a(tag, i, 0f);
      addView(tag);
    }
    requestLayout();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
        MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int count = getChildCount();
    float radius = Math.min(r - l, b - t) / 2f;
    float cx = (r - l) / 2f;
    float cy = (b - t) / 2f;
    for (int i = 0; i < count; i++) {
      View child = getChildAt(i);
      // Fibonacci sphere: point i of count, y from top to bottom, turned by the golden angle.
      double y = count == 1 ? 0 : 1 - 2.0 * i / (count - 1);
      double ring = Math.sqrt(Math.max(0, 1 - y * y));
      double angle = i * Math.PI * (3 - Math.sqrt(5));
      double x = Math.cos(angle) * ring;
      double z = Math.sin(angle) * ring;
      float depth = (float) ((z + 1) / 2) * (0.5f + Math.min(adapter.b(i), 9) / 18f);
      int w = child.getMeasuredWidth();
      int h = child.getMeasuredHeight();
      int left = (int) (cx + x * (radius - w / 2f) - w / 2f);
      int top = (int) (cy + y * (radius - h / 2f) - h / 2f);
      child.layout(left, top, left + w, top + h);
      child.setScaleX(0.6f + 0.4f * depth);
      child.setScaleY(0.6f + 0.4f * depth);
      child.setAlpha(0.4f + 0.6f * depth);
      child.setZ(depth);
    }
  }
}
