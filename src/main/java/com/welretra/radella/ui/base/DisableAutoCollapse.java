/*
 * Scrolling-view behavior that refuses non-immediate requests to bring a child rectangle on
 * screen: it returns false and does no scrolling. Only immediate requests reach the default
 * handling, which may move the app bar.
 */
package com.welretra.radella.ui.base;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class DisableAutoCollapse extends AppBarLayout.ScrollingViewBehavior {
	public DisableAutoCollapse() {
		super();
	}

	public DisableAutoCollapse(Context context, AttributeSet attr) {
		super(context, attr);
	}

	@Override
	public boolean onRequestChildRectangleOnScreen(CoordinatorLayout parent, View appBarLayout, Rect rectangle, boolean immediate) {
		if (immediate) {
			return super.onRequestChildRectangleOnScreen(parent, appBarLayout, rectangle, immediate);
		} else {
			return false;
		}
	}
}
