/*
 * Shows a full-width popup over an activity with a dimmed overlay behind it; subclasses supply the
 * content through createContentView. show() pins the popup to the bottom of the decor view and
 * showAtAnchor() places it just below a given view; both go through showPopup, which fades in a
 * dim layer added to the decor view and then opens the popup. On dismiss the dim layer fades out
 * over 200 ms, and only when that ends is it removed, the showing flag cleared and the optional
 * dismiss action run. Without the bottom slide style, the content is instead revealed top to
 * bottom by animating its clip bounds.
 */
package com.welretra.radella.widget;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.welretra.radella.R;

public abstract class BasePopupWindow {
    protected PopupWindow popupWindow;

    protected final Activity activity;
    private View contentView;
    protected FrameLayout dimLayout;
    /**
     * Set in showPopup and cleared only when the dismiss fade-out ends, so it stays true during
     * that fade and blocks a new show until the overlay is gone; isShowing() instead reports the
     * PopupWindow's own state.
     */
    protected boolean showing = false;

    private boolean bottomAnimation = true;

    public BasePopupWindow(Activity activity) {
        this(activity, true);
    }

    private Runnable dismissAction;

    /**
     * bottomAnimation picks the slide-in window style when true and the clip reveal in showPopup
     * when false.
     */
    public BasePopupWindow(Activity activity, boolean bottomAnimation) {
        this.bottomAnimation = bottomAnimation;
        this.activity = activity;
        // createContentView runs inside this base constructor, before any subclass constructor
        // body, so subclass fields set there are not yet assigned when it builds the view.
        contentView = createContentView();
        dimLayout = new FrameLayout(activity);
        // The dim layer is an empty full-screen frame whose foreground is the translucent black
        // color, drawn over the activity while the popup is up.
        dimLayout.setForeground(new ColorDrawable(activity.getResources().getColor(R.color.black_alpha_20)));
        dimLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        createPopupWindow(contentView);

        if (bottomAnimation) {
            popupWindow.setAnimationStyle(R.style.anim_menu_bottom_bar);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            popupWindow.setAttachedInDecor(true);
        }
        // Gives the popup an empty but non-null background drawable.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), (Bitmap) null));
        // The window closes at once; this listener then fades the dim layer from opaque to
        // transparent over 200 ms, and cleanup waits for the end of that fade.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                AlphaAnimation animation = new AlphaAnimation(1f, 0f);
                animation.setDuration(200);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView();
                        // Removing the overlay and clearing showing only here keeps show()
                        // ignoring calls until the fade-out has finished; the dismiss action runs
                        // last, after the overlay is gone.
                        viewGroup.removeView(dimLayout);
                        showing = false;
                        if (dismissAction != null) {
                            dismissAction.run();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                dimLayout.startAnimation(animation);
            }
        });
    }

    private void createPopupWindow(View contentView) {
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    protected abstract View createContentView();

    public void show() {
        // Without a window token the decor view is not attached, so no popup can be shown yet and
        // the call does nothing.
        if (activity.getWindow().getDecorView().getWindowToken() == null) {
            return;
        }

        if (showing) {
            return;
        }

        if (contentView != null) {
            // Copies the decor view's layout direction onto the content so RTL and LTR layouts
            // match the activity.
            contentView.setLayoutDirection(activity.getWindow().getDecorView().getLayoutDirection());
        }

        showPopup(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void showAtAnchor(View anchor) {
        if (activity.getWindow().getDecorView().getWindowToken() == null) {
            return;
        }

        if (showing) {
            return;
        }

        // x is the decor view's left edge on screen and y is the anchor's bottom edge, used with
        // START|TOP gravity.
        int[] location = getLocationBelow(anchor);

        showPopup(anchor, Gravity.START | Gravity.TOP, location[0], location[1]);
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    private int[] getLocationBelow(View anchor) {
        int[] location = new int[2];
        int[] anchorLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);
        activity.getWindow().getDecorView().getLocationOnScreen(location);

        // For an anchor whose top is at screen y 300 and whose height is 48, the popup top is
        // placed at 348.
        location[1] = anchorLocation[1] + anchor.getHeight();
        return location;
    }

    private void showPopup(View parent, int gravity, int x, int y) {
        // Marked as showing before anything is added so both public show methods reject a second
        // call.
        showing = true;
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(200);
        // setAnimation, not startAnimation, so the 200 ms fade-in begins when the layer is next
        // drawn after being added.
        dimLayout.setAnimation(animation);

        ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView();
        // Removing first keeps addView from failing if the layer is still attached from an earlier
        // show.
        viewGroup.removeView(dimLayout);
        viewGroup.addView(dimLayout);

        popupWindow.showAtLocation(parent, gravity, x, y);

        if (!bottomAnimation) {
            // Posted so the reveal reads the content's width and height after the popup has laid
            // it out; before that they can be zero.
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    ValueAnimator reveal = new ClipRevealAnimator(contentView, 0, contentView.getWidth(), contentView.getHeight(), true);
                    reveal.setDuration(300);
                    reveal.start();
                }
            });
        }
    }

    /**
     * Only calls dismiss on an open popup; the dismiss listener then runs the fade-out and
     * cleanup.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setDismissAction(Runnable dismissAction) {
        this.dismissAction = dismissAction;
    }

    /**
     * Animates a target view's clip rectangle vertically: with reveal true it grows from zero
     * height to windowInsetsShift, otherwise it shrinks from that height to zero. left and right
     * stay at startInset and endInset throughout.
     */
    private static class ClipRevealAnimator extends ValueAnimator {
        public ClipRevealAnimator(final View target, int startInset, int endInset, int windowInsetsShift, final boolean reveal) {
            Rect startRect = new Rect();
            startRect.left = startInset;
            startRect.right = endInset;
            if (reveal) {
                startRect.top = 0;
                startRect.bottom = 0;
            } else {
                startRect.top = 0;
                startRect.bottom = windowInsetsShift;
            }

            Rect endRect = new Rect();
            endRect.left = startInset;
            endRect.right = endInset;
            if (reveal) {
                endRect.top = 0;
                endRect.bottom = windowInsetsShift;
            } else {
                endRect.top = 0;
                endRect.bottom = 0;
            }

            setObjectValues(startRect, endRect);
            setEvaluator(new RectEvaluator());
            addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Rect rect = (Rect) animation.getAnimatedValue();
                    target.setClipBounds(rect);
                }
            });
            addListener(new AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // A finished reveal clears the clip so the whole view draws normally; a
                    // finished hide leaves the view GONE.
                    if (reveal) target.setClipBounds(null);
                    else target.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancelled animation drops the clip so the view is not left partly cut off.
                    target.setClipBounds(null);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        private static class RectEvaluator implements TypeEvaluator<Rect> {
            private Rect result = new Rect();

            @Override
            public Rect evaluate(float fraction, Rect startValue, Rect endValue) {
                // left and right are the mean of the two rects; here both rects share those edges,
                // so the horizontal extent stays fixed.
                int left = (startValue.left + endValue.left) / 2;
                int right = (startValue.right + endValue.right) / 2;
                // top and bottom are interpolated linearly: bottom going 0 to 400 at fraction 0.25
                // gives 100. The same result Rect is reused and returned each frame, so its values
                // change on the next call.
                int top = (int) (startValue.top + (endValue.top - startValue.top) * fraction);
                int bottom = (int) (startValue.bottom + (endValue.bottom - startValue.bottom) * fraction);
                result.set(left, top, right, bottom);
                return result;
            }
        }
    }

}
