package com.moxun.tagcloudlib.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the tag cloud library's adapter (com.moxun:tagcloudlib is not served), under the
 * shrunk name the app calls: a() the count, a(Context, int, ViewGroup) a tag's view, a(int) its
 * item, b(int) its popularity, a(View, int, float) a colour change, b() the data changed.
 */
public abstract class d_2 {
  private TagCloudView cloud;

  public abstract int a();

  public abstract View a(Context context, int position, ViewGroup parent);

  public abstract Object a(int position);

  public abstract int b(int position);

  public abstract void a(View view, int position, float theta);

  /** Rebuilds the cloud's tags from the adapter. */
  public final void b() {
    if (cloud != null) {
      cloud.reload();
    }
  }

  void attach(TagCloudView cloud) {
    this.cloud = cloud;
  }
}
