/*
 * CoordinatorLayout behavior that slides a FloatingActionButton down by its height plus its bottom
 * margin when content scrolls down, and back when it scrolls up. Only vertical nested scrolls are
 * accepted. Scroll steps smaller than the touch slop are ignored. The hidden flag keeps repeated
 * steps in one direction from restarting the animation. restoreFab lets other code bring back a
 * FAB this behavior hid. layoutDependsOn ties the FAB to views that are, or visibly contain, a
 * RecyclerView or AppBarLayout.
 */
package com.welretra.radella.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FabBehavior extends CoordinatorLayout.Behavior<FloatingActionButton> {
	/**
	 * Stays 0 with the no-arg constructor, so no step is filtered and any nonzero dy toggles the
	 * FAB.
	 */
	private int touchSlop = 0;
	/**
	 * True while the FAB is translated down; showFab, hideFab and restoreFab each check it before
	 * animating.
	 */
	private boolean hidden = false;

	public FabBehavior() {
		super();
	}

	private void showFab(FloatingActionButton fab) {
		if (!hidden) {
			return;
		}

		fab.animate().translationY(0f).setInterpolator(new LinearInterpolator()).start();
		hidden = false;
	}

	/**
	 * Acts only on a visible FAB whose layout params are CoordinatorLayout params holding a
	 * FabBehavior. It runs the same animation as showFab and clears that behavior's flag.
	 */
	public static void restoreFab(FloatingActionButton fab){
		if (fab.getVisibility()!=View.VISIBLE){
			return;
		}

		if(!(fab.getLayoutParams() instanceof CoordinatorLayout.LayoutParams)){
			return;
		}

		CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams)fab.getLayoutParams()).getBehavior();
		if (!(behavior instanceof FabBehavior)){
			return;
		}

		FabBehavior fabBehavior = (FabBehavior)behavior;
		if (fabBehavior.hidden) {
			fab.animate().translationY(0f).setInterpolator(new LinearInterpolator()).start();
			fabBehavior.hidden = false;
		}
	}

	public FabBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);

		final ViewConfiguration vc = ViewConfiguration.get(context);
		// Scaled to the device density by ViewConfiguration.
		touchSlop = vc.getScaledTouchSlop();
	}

	@Override
	public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child,
										@NonNull View target, int type) {
		super.onStopNestedScroll(coordinatorLayout, child, target, type);
	}

	@Override
	public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
		// here we are only interested in recyclerview and appbarlayout
		return hasScrollingChild(dependency, RecyclerView.class)
				|| hasScrollingChild(dependency, AppBarLayout.class);
	}

	/**
	 * A view matches if its class is clazz or a subclass of it, or if any visible descendant
	 * matches. Invisible and gone children are skipped together with their whole subtrees.
	 */
	private <T> boolean hasScrollingChild(View dependency, Class<T> clazz) {
		if (clazz.isAssignableFrom(dependency.getClass())) {
			return true;
		}

		ViewGroup vg = null;
		if (dependency instanceof ViewGroup) {
			vg = (ViewGroup) dependency;
		}

		if (vg == null) {
			return false;
		}

		for (int i = 0; i < vg.getChildCount(); i++) {
			View v = vg.getChildAt(i);
			if (v.getVisibility() != View.VISIBLE) {
				continue;
			}

			if (hasScrollingChild(v, clazz)) {
				return true;
			}
		}

		return false;
	}

	private void hideFab(FloatingActionButton fab) {
		if (hidden) {
			return;
		}

		// Example: a 56 px FAB with a 16 px bottom margin moves down 72 px.
		final int margin = ((CoordinatorLayout.LayoutParams)fab.getLayoutParams()).bottomMargin;
		int height = fab.getHeight();
		fab.animate().translationY(height + margin).setInterpolator(new LinearInterpolator()).start();
		hidden = true;
	}

	@Override
	public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
																	@NonNull FloatingActionButton child, @NonNull View target,
																	int dxConsumed, int dyConsumed,
																	int dxUnconsumed, int dyUnconsumed,
																	int type) {
		super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed,
				dyUnconsumed, type);

		// Example: with a slop of 24, dy 10 is ignored, dy 30 hides the FAB and dy -30 shows it.
		if (Math.abs(dyConsumed) < touchSlop) {
			return;
		}

		if (dyConsumed > 0) {
			hideFab(child);
		} else if (dyConsumed < 0) {
			showFab(child);
		}
	}

	@Override
	public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
																							 @NonNull FloatingActionButton child,
																							 @NonNull View directTargetChild,
																							 @NonNull View target, int axes, int type) {
		// Accepting only vertical axes means onNestedScroll is only called for vertical scrolls.
		return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
	}
}
