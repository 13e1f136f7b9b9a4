/*
 * Shows a full-screen popup: a tinted FrameLayout fills the window, hosts one content view, and
 * dismisses the popup when it is clicked. The factory methods anchor the popup to the activity's
 * decor view and copy its layout direction. style() and customizeView() set options that show()
 * reads later. show() builds a new background and PopupWindow each time, then internalShow() adds
 * the content, runs the customize handler and starts the style's entry animation. Every dismissal
 * goes through the window's overridden dismiss(), which lets the animator play its exit animation
 * and only then calls the real dismiss in its end callback.
 */
package com.welretra.radella.ui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow

/**
 * 建立一个PopupWindow
 */
class PopupUtil {
    var context: Context
    /**
     * Assigned only in show(), as is bgView, so calling dismiss() before show() throws because the
     * lateinit property is not initialized.
     */
    lateinit var window: PopupWindow
    var locationView: View
    /**
     * Called once per show. The layout-id variant inflates a fresh view each time; the view
     * variant returns the same instance every time.
     */
    var viewProvider: () -> View
    private var animator: PopupAnimator? = null

    private var customizeHandler: ((PopupUtil, View) -> Unit)? = null
    /**
     * ARGB tint for the background: black with alpha 0x33.
     */
    var bgColor = 0x33000000
    /**
     * When null, the content view keeps its own layout direction.
     */
    var layoutDirection:Int? = null

    lateinit var bgView: FrameLayout

    companion object {
        fun createWithView(activity: Activity, view: View): PopupUtil {
            return PopupUtil(view, activity.window.decorView).also {
                it.layoutDirection = activity.window.decorView.layoutDirection
            }
        }

        fun createWithLayout(activity: Activity, layoutId: Int): PopupUtil{
            return PopupUtil(layoutId, activity.window.decorView).also {
                it.layoutDirection = activity.window.decorView.layoutDirection
            }
        }
    }

    private constructor(viewId: Int, locationView: View) {
        this.locationView = locationView
        context = locationView.context
        // Inflates with bgView as the parent but without attaching, so the XML's layout attributes
        // become FrameLayout params. bgView must already exist, which show() ensures before it
        // calls the provider.
        viewProvider = {
            LayoutInflater.from(context).inflate(viewId, bgView, false)
        }
    }

    private constructor(view: View, locationView: View) {
        this.locationView = locationView
        context = locationView.context
        viewProvider = { view }
    }

    /**
     * Any other style gives a null animator: the content appears without animation and dismissal
     * finishes at once.
     */
    private fun getStyleAnimator(style: PopupStyle): PopupAnimator? {
        return when (style) {
            PopupStyle.CENTER -> CenterAnimator()
            PopupStyle.BOTTOM -> BottomAnimator()
            else -> null
        }
    }

    private fun internalShow() {
        val contentView = viewProvider()
        layoutDirection?.let{ contentView.layoutDirection = it }
        // Runs before addView so the starting alpha, scale, translation and layout params are set
        // before the first layout pass.
        animator?.willShowView(bgView, contentView)

        bgView.addView(contentView)
        customizeHandler?.invoke(this, contentView)
        animator?.performShowAnimation(bgView, contentView)
    }

    private fun internalDismiss(finishAction: () -> Unit){
        // Child 0 is the content view, the only child added to this bgView. The elvis operator
        // runs finishAction directly only when there is no animator, because
        // performDismissAnimation returns Unit.
        animator?.performDismissAnimation(bgView, bgView.getChildAt(0), finishAction) ?: finishAction()
    }

    fun show(){
        bgView = FrameLayout(context).also {
            it.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            it.setOnClickListener{
                dismiss()
            }
            it.background = ColorDrawable(bgColor)
        }

        // Overriding dismiss() sends outside touches, back presses and the dismiss() below through
        // the exit animation, and super.dismiss() runs only when finishAction is invoked.
        window = object : PopupWindow(bgView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) {
            override fun dismiss() {
                internalDismiss { super.dismiss() }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
            // isAttachedInDecor exists only from API 22.
            window.isAttachedInDecor = true
        }

        // Transparent window background, so the only tint is bgColor on bgView. Focusable lets the
        // window receive key events such as back.
        window.setBackgroundDrawable(ColorDrawable(0))
        window.isTouchable = true
        window.isFocusable = true
        window.showAtLocation(locationView, Gravity.BOTTOM, 0, 0)

        // The content is added after the window is shown, so the animators act on views that are
        // already attached.
        internalShow()
    }

    fun dismiss(){
        window.dismiss()
    }

    fun style(style: PopupStyle): PopupUtil{
        // Has an effect only if called before show(). Styles that map to nothing clear any earlier
        // animator.
        this.animator = getStyleAnimator(style)
        return this
    }

    fun customizeView(handler: (PopupUtil, View)->Unit): PopupUtil{
        this.customizeHandler = handler
        return this
    }

    /**显示隐藏的效果*/
    private sealed class PopupAnimator{
        abstract fun willShowView(bgView: ViewGroup, view: View)
        abstract fun performShowAnimation(bgView: ViewGroup, view: View)
        abstract fun performDismissAnimation(bgView: ViewGroup, view: View, finishAction: () -> Unit)

        fun createFadeOut(bgView: View): ObjectAnimator{
            // Animates the view's alpha property by name over 50 ms. createFadeIn below is the
            // same but animates to 1.
            return ObjectAnimator.ofFloat(bgView, "alpha", 0f).also { it.duration = 50 }
        }
        fun createFadeIn(bgView: View): ObjectAnimator{
            return ObjectAnimator.ofFloat(bgView, "alpha", 1f).also { it.duration = 50 }
        }
    }

    /**中央显示的效果*/
    private class CenterAnimator : PopupAnimator(){
        override fun willShowView(bgView: ViewGroup, view: View) {
            // The tint starts invisible and the content starts scaled to zero, ready for
            // performShowAnimation.
            bgView.alpha = 0f
            view.scaleX = 0f
            view.scaleY = 0f

            //更改Gravity
            (view.layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)).also{ src->
                (src as? FrameLayout.LayoutParams ?: FrameLayout.LayoutParams(src)).also{
                    // Existing non-Frame params, or WRAP_CONTENT when there are none, are copied
                    // into FrameLayout params so gravity can center the content.
                    it.gravity = Gravity.CENTER
                    view.layoutParams = it
                }
            }
        }

        override fun performShowAnimation(bgView: ViewGroup, view: View) {
            // Both scales grow to 1 over 330 ms while the 50 ms tint fade-in runs at the same
            // start.
            val move = ObjectAnimator.ofFloat(view, "scaleX", 1f).also { it.duration = 330 }
            val rotate = ObjectAnimator.ofFloat(view, "scaleY", 1f).also { it.duration = 330 }
            AnimatorSet().also { set ->
                set.playTogether(move, rotate, createFadeIn(bgView))
                set.start()
            }
        }

        override fun performDismissAnimation(bgView: ViewGroup, view: View, finishAction: () -> Unit) {
            // The content fades to 0 over 330 ms, and the tint fade-out is stretched to the same
            // 330 ms, so finishAction runs when both end.
            ObjectAnimator.ofFloat(view, "alpha", 0f).also { it.duration = 330 }.also { move->
                createFadeOut(bgView).also{
                    it.duration = move.duration
                }.also { fade->
                    AnimatorSet().also { set ->
                        set.playTogether(move, fade)
                        set.addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                super.onAnimationEnd(animation)
                                finishAction()
                            }
                        })
                        set.start()
                    }
                }
            }
        }
    }

    /*底部显示的效果*/
    private class BottomAnimator: PopupAnimator(){
        override fun willShowView(bgView: ViewGroup, view: View) {
            bgView.alpha = 0f

            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT).also{
                it.gravity = Gravity.BOTTOM
                view.layoutParams = it
            }

            // Pushes the content far off-screen before its height is known, so it stays hidden
            // during the tint fade-in.
            view.translationY = Float.MAX_VALUE
        }

        override fun performShowAnimation(bgView: ViewGroup, view: View) {
            //先淡入背景，再移动到位
            createFadeIn(bgView).also {
                it.addListener(object : AnimatorListenerAdapter(){
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)

                        // After the 50 ms fade-in the view has been laid out, so its real height
                        // is known. For example, a height of 600 px starts the content 600 px down
                        // and slides it to 0 over 220 ms.
                        val height = view.height
                        view.translationY = height.toFloat()

                        ObjectAnimator.ofFloat(view, "translationY", 0f ).also{ aniBottom->
                            aniBottom.duration = 220
                            aniBottom.start()
                        }
                    }
                })
                it.start()
            }
        }

        override fun performDismissAnimation(bgView: ViewGroup, view: View, finishAction: () -> Unit) {
            //移动到底部，同时淡出背景
            ObjectAnimator.ofFloat(view, "translationY", view.height.toFloat()).also { it.duration = 220}.also{ move->
                AnimatorSet().also{ set->
                    createFadeOut(bgView).also{
                        // 50 + 220 = 270 ms, so the tint is still fading after the 220 ms slide
                        // ends, and finishAction waits for the whole set.
                        it.duration = it.duration + move.duration
                    }.also{
                        set.playTogether(move, it)
                    }
                    set.addListener(object : AnimatorListenerAdapter(){
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            finishAction()
                        }
                    })

                    set.start()
                }
            }
        }
    }
}
