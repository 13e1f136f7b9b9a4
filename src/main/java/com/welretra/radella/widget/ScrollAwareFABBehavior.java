/*
 * A CoordinatorLayout behavior for a FloatingActionButton that follows an AppBarLayout.
 * CoordinatorLayout calls onDependentViewChanged whenever that bar moves. The button scales up and
 * becomes visible while the bar's top is at or below zero, and it scales down to GONE once the bar
 * has moved up. Each animation runs only when the view's R.id.fab_id tag holds the Integer 0.
 */
package com.welretra.radella.widget;

import android.animation.Animator;
import android.content.Context;
import com.google.android.material.appbar.AppBarLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.welretra.radella.R;

public class ScrollAwareFABBehavior extends CoordinatorLayout.Behavior {

  @Override public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
    // The cast means this behavior must only be attached to a FloatingActionButton; any other view
    // throws ClassCastException here.
    return isAppBarDependency(parent, (FloatingActionButton) child, dependency);
  }

  @Override public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
    return updateFabVisibility(parent, (FloatingActionButton) child, dependency);
  }

  public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public boolean isAppBarDependency(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
    return dependency instanceof AppBarLayout;
  }

  public boolean updateFabVisibility(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
    if (dependency instanceof AppBarLayout) {
      // getY() drops below 0 when the app bar scrolls upward off the top, which hides the button;
      // at 0 or more it is shown.
      if (dependency.getY() >= 0) {
        showFab(child);
      } else {
        hideFab(child);
      }
    }
    // Returns true even for views that are not an AppBarLayout, telling CoordinatorLayout that the
    // child may have changed.
    return true;
  }

  public void showFab(final FloatingActionButton fab) {
    // Unboxing the tag throws when it is null or not an Integer, so the tag must be set before the
    // first app bar change.
    boolean isHiding = (int) fab.getTag(R.id.fab_id) == 0;
    if (isHiding) {
      // animate() hands back the view's single ViewPropertyAnimator, so this listener replaces the
      // one left by an earlier hideFab.
      ViewPropertyAnimator animator = fab.animate();
      animator.setListener(new Animator.AnimatorListener() {
        @Override public void onAnimationStart(Animator animation) {
          fab.setVisibility(View.VISIBLE);
        }

        @Override public void onAnimationEnd(Animator animation) {

        }

        @Override public void onAnimationCancel(Animator animation) {

        }

        @Override public void onAnimationRepeat(Animator animation) {

        }
      });
      animator.scaleX(1).scaleY(1).start();
    }
  }

  public void hideFab(final FloatingActionButton fab) {
    boolean isShowing = (int) fab.getTag(R.id.fab_id) == 0;
    if (isShowing) {
      ViewPropertyAnimator animator = fab.animate();
      animator.setListener(new Animator.AnimatorListener() {
        @Override public void onAnimationStart(Animator animation) {
          fab.setVisibility(View.VISIBLE);
        }

        @Override public void onAnimationEnd(Animator animation) {
          // GONE is set only after the scale reaches 0, so the shrink stays visible while it runs.
          fab.setVisibility(View.GONE);
        }

        @Override public void onAnimationCancel(Animator animation) {

        }

        @Override public void onAnimationRepeat(Animator animation) {

        }
      });
      animator.scaleX(0).scaleY(0).start();
    }
  }
}
