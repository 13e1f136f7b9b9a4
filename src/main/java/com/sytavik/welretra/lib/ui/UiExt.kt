/*
 * Window and inset helpers for activities and views covering status bar transparency, status bar
 * icon style, action bar height and inset-driven top margins. updateTopMarginUseInsets is the main
 * path. Below API 20 it sets the margin directly. Otherwise it goes through doOnApplyWindowInsets,
 * which snapshots padding, installs an insets listener and calls requestApplyInsetsWhenAttached.
 * That last call makes the listener fire even for views not yet attached. The status bar helpers
 * work by rewriting decorView systemUiVisibility flags.
 */
package com.sytavik.welretra.lib.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import androidx.annotation.RequiresApi
import com.sytavik.welretra.lib.R as AppResources

internal fun Activity.actionBarHeight(): Int {
    val tv = TypedValue()
    // Below KITKAT_WATCH this resolves the framework attribute, otherwise the library's own. The
    // dimension is converted to pixels, so 56dp at density 3 gives 168. It returns 0 when the
    // theme lacks the attribute.
    if (theme.resolveAttribute(if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) android.R.attr.actionBarSize else AppResources.attr.actionBarSize, tv, true)) {
        return TypedValue.complexToDimensionPixelSize(
            tv.data,
            resources.displayMetrics)
    }
    return 0
}

internal fun Activity.makeStatusBarTransparent() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This overwrites every existing systemUiVisibility flag. On M and later it also turns
            // on light status bar icons.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        window.statusBarColor = Color.TRANSPARENT
    }
}

internal fun View.setMarginTop(marginTop: Int) {
    // Throws ClassCastException when the view's layout params are not MarginLayoutParams.
    // Reassigning them afterwards makes the view lay out again.
    val menuLayoutParams = this.layoutParams as ViewGroup.MarginLayoutParams
    menuLayoutParams.setMargins(
        menuLayoutParams.leftMargin,
        marginTop,
        menuLayoutParams.rightMargin,
        menuLayoutParams.bottomMargin
    )
    this.layoutParams = menuLayoutParams
}


fun View.requestApplyInsetsWhenAttached() {

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
        // We're not on a high enough SDK for the insets to exist. Do Nothing!

    } else if (isAttachedToWindow) {
        // We're already attached, just request a normal dispatch
        requestApplyInsets()

    } else {
        // We're not attached to the hierarchy, add a listener to
        // request when we are
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            @SuppressLint("NewApi")
            override fun onViewAttachedToWindow(v: View) {
                // Removes itself first, so insets are requested only on the first attach.
                v.removeOnAttachStateChangeListener(this)
                v.requestApplyInsets()
            }

            override fun onViewDetachedFromWindow(v: View) = Unit
        })
    }

}


internal fun Activity.statusBarStyle(lightStatusBar: Boolean) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val decor = window.decorView
        if (!lightStatusBar) {
            // Clears only the light-status-bar bit and keeps every other flag. The else branch
            // sets only that bit.
            decor.systemUiVisibility = decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        } else {
            decor.systemUiVisibility = decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }
}

/**
 * Captured once, when doOnApplyWindowInsets is called. Every later insets dispatch therefore sees
 * the padding from before any insets were applied.
 */
private fun View.recordInitialPaddingForView() = InitialPadding(
    paddingLeft, paddingTop, paddingRight, paddingBottom
)

@RequiresApi(Build.VERSION_CODES.KITKAT_WATCH)
internal fun View.doOnApplyWindowInsets(f: (View, WindowInsets, InitialPadding) -> Unit) {
    // Create a snapshot of the view's padding state
    val initialPadding = recordInitialPaddingForView()
    // Set an actual OnApplyWindowInsetsListener which proxies to the given
    // lambda, also passing in the original padding state
    setOnApplyWindowInsetsListener { v, insets ->
        f(v, insets, initialPadding)
        // Always return the insets, so that children can also use them
        insets
    }
    // request some insets
    requestApplyInsetsWhenAttached()
}

/**
 * With a system window top inset of 63px and extraTop 10, the margin becomes 73. This is
 * recomputed and action rerun on every insets dispatch. Below API 20 the margin is just extraTop
 * and action runs once.
 */
internal fun View.updateTopMarginUseInsets(extraTop:Int = 0 , action:((View)-> Unit) ?= null){
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH){
        setMarginTop(extraTop)
        action?.invoke(this)
    }else{
        doOnApplyWindowInsets { view, insets, _ ->
            view.setMarginTop(insets.systemWindowInsetTop + extraTop)
            action?.invoke(view)
        }
    }
}
